/*
 * Forwards a pause request directly to the detector's speech algorithm, nothing more.
 */
package app.detector

internal class PauseDetectorCall(private val detector: SpeechDetector) {
    fun call() {
        detector.speechAlgorithm.pause()
    }
}
