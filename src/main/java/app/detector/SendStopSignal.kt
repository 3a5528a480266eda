/*
 * Sends a stop-detector message carrying only the detector's name; nothing is sent when the sender
 * is null.
 */
package app.detector

import app.message.DetectorParams

internal class SendStopSignal(private val detector: SpeechDetector) {
    suspend fun send() {
        detector.watchMessageSender?.sendMessage("/stop-detector", null, DetectorParams(
            detectorName = detector.detectorName,
        ))
    }
}
