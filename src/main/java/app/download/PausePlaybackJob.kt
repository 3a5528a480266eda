package app.download

import adbase.AdEvent2.AdEventType.AdStateEvent
import ads.playback.monitor.AdEventData

class PausePlaybackJob(val player: PodcastAdPlaybackHandler) {
    fun run() {
        // Skips when the handler is inactive or no ad is current (index -1).
        if(player.active && player.currentAdIndex != -1) {
            player.adStateList[player.currentAdIndex] = AdStateEvent.AdStatePaused
            // Buffering tracking stops before the Paused event is sent, and checkNow runs last.
            player.continuousPlay?.stopBuffering()
            player.notifyEvent(AdEventData(player.adStateList[player.currentAdIndex], player.ads[player.currentAdIndex]))
            player.checkNow()

        }
    }
}
