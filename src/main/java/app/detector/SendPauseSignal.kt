package app.detector

import app.message.DetectorParams

class SendPauseSignal(private val detector: SpeechDetector) {
    suspend fun send() {
        // Nothing is sent when messenger is null; only the detector name goes.
        detector.messenger?.sendMessage("/pause-detector", null, DetectorParams(
            detectorName = detector.detectorName,
        ))
    }
}
