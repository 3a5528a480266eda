/*
 * Sends a start-detector message with the detector's name, language, duration and listening
 * settings, plus the ad config's ignore-silence flag; nothing is sent when the sender is null.
 */
package app.detector

import ads.config.InteractiveAdConfig
import app.message.DetectorParams

internal class SendStartSignal(private val detector: SpeechDetector) {
    suspend fun send() {
        // A null silence duration goes out as -1L, and each boolean flag as 1L or 0L.
        detector.watchMessageSender?.sendMessage("/start-detector", null, DetectorParams(
            detectorName = detector.detectorName,
            language = detector.language,
            detectDuration = detector.detectDuration,
            silenceToStop = detector.silenceDurationToStop ?: -1L,
            listenToText = if (detector.variableListeningTime) 1L else 0L,
            ignoreSilence = if (InteractiveAdConfig.configInteractiveAd.ignoreSilenceDuration) 1L else 0L,
        ))
    }

}
