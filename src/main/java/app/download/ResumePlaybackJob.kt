package app.download

import adbase.AdEvent2.AdEventType.AdStateEvent

class ResumePlaybackJob(val player: PodcastAdPlaybackHandler) {
    fun run() {
        // Skips when the handler is inactive or no ad is current (index -1).
        if(player.active && player.currentAdIndex != -1) {
            player.adStateList[player.currentAdIndex] = AdStateEvent.AdStateResumed
            player.checkNow()
            player.reportCurrentAdState()
            // Playing again ends any buffering counted before, as pausing does; it is stopped only after the
            // Resumed event and its trackings are sent.
            player.continuousPlay?.stopBuffering()

        }
    }
}
