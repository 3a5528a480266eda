/*
 * Marks the current ad's buffering as ended, stops buffering tracking, reports the state and
 * rechecks, but only while the handler is active with a current ad.
 */
package app.download

import adbase.AdEvent2.AdEventType.AdStateEvent

class BufferRecoverJob(val player: PodcastAdPlaybackHandler) {
    fun run() {
        if(player.active && player.currentAdIndex != -1) {
            player.adStateList[player.currentAdIndex] = AdStateEvent.AdStateBufferingEnded
            player.continuousPlay?.stopBuffering()
            player.reportCurrentAdState()
            player.checkNow()
        }
    }
}
