/*
 * Forwards a resume request directly to the detector's speech algorithm, nothing more.
 */
package app.detector

internal class ResumeDetectorCall(private val detector: SpeechDetector) {
    fun call() {
        detector.speechAlgorithm.resume()
    }
}
