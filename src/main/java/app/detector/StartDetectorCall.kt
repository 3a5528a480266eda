/*
 * Forwards a start request directly to the detector's speech algorithm, nothing more.
 */
package app.detector

internal class StartDetectorCall(private val detector: SpeechDetector) {
    fun call() {
        detector.speechAlgorithm.start()
    }
}
