package app.download

import adbase.AdEvent2.AdEventType.AdStateEvent
import ads.playback.monitor.AdEventData

class ResumePlaybackJob(val player: PodcastAdPlaybackHandler) {
    fun run() {
        // Skips when the handler is inactive or no ad is current (index -1).
        if(player.active && player.currentAdIndex != -1) {
            player.adStateList[player.currentAdIndex] = AdStateEvent.AdStateResumed
            player.checkNow()
            player.notifyEvent(
                AdEventData(
                    player.adStateList[player.currentAdIndex],
                    player.ads[player.currentAdIndex]
                )
            )
            // Playing again ends any buffering counted before, as pausing does; it is stopped only after the
            // Resumed event is sent.
            player.continuousPlay?.stopBuffering()

        }
    }
}
