package app.detector

import app.message.DetectorParams

class SendResumeSignal(private val detector: SpeechDetector) {
    suspend fun send() {
        // Skipped silently when messenger is null; carries only the detector name.
        detector.messenger?.sendMessage("/resume-detector", null, DetectorParams(
            detectorName = detector.detectorName,
        ))
    }
}
