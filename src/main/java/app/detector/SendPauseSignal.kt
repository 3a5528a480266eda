/*
 * Sends a pause-detector message carrying only the detector's name; nothing is sent when the
 * sender is null.
 */
package app.detector

import app.message.DetectorParams

internal class SendPauseSignal(private val detector: SpeechDetector) {
    suspend fun send() {
        detector.watchMessageSender?.sendMessage("/pause-detector", null, DetectorParams(
            detectorName = detector.detectorName,
        ))
    }
}
