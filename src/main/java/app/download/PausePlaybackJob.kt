package app.download

import adbase.AdEvent2.AdEventType.AdStateEvent

class PausePlaybackJob(val player: PodcastAdPlaybackHandler) {
    fun run() {
        // Skips when the handler is inactive or no ad is current (index -1).
        if(player.active && player.currentAdIndex != -1) {
            player.adStateList[player.currentAdIndex] = AdStateEvent.AdStatePaused
            // Buffering tracking stops before the Paused event and its trackings are sent, and checkNow runs last.
            player.continuousPlay?.stopBuffering()
            player.reportCurrentAdState()
            player.checkNow()

        }
    }
}
