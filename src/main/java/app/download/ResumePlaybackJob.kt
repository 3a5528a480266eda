package app.download

import ads.core.AdEvent2.AdEventType.AdStateEvent
import ads.playback.monitor.AdEventData

class ResumePlaybackJob(val player: PodcastAdPlaybackHandler) {
    fun run() {
        // Skips when the handler is inactive or no ad is current (index -1).
        if(player.active && player.currentAdIndex != -1) {
            player.adStateList[player.currentAdIndex] = AdStateEvent.Resumed
            player.checkNow()
            player.notifyEvent(
                AdEventData(
                    player.adStateList[player.currentAdIndex],
                    player.ads[player.currentAdIndex]
                )
            )
            // Buffering tracking restarts only after the Resumed event is sent.
            player.continuousPlayTracker?.startBuffering()

        }
    }
}
