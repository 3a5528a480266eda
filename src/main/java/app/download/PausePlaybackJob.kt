package app.download

import ads.core.AdEvent2.AdEventType.AdStateEvent
import ads.playback.monitor.AdEventData

class PausePlaybackJob(val player: PodcastAdPlaybackHandler) {
    fun run() {
        // Skips when the handler is inactive or no ad is current (index -1).
        if(player.active && player.currentAdIndex != -1) {
            player.adStateList[player.currentAdIndex] = AdStateEvent.Paused
            // Buffering tracking stops before the Paused event is sent, and checkNow runs last.
            player.continuousPlayTracker?.stopBuffering()
            player.notifyEvent(AdEventData(player.adStateList[player.currentAdIndex], player.ads[player.currentAdIndex]))
            player.checkNow()

        }
    }
}
