/*
 * Forwards a stop request directly to the detector's speech algorithm, nothing more.
 */
package app.detector

internal class StopDetectorCall(private val detector: SpeechDetector) {
    fun call() {
        detector.speechAlgorithm.stop()
    }
}
