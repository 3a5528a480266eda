/*
 * Marks the current ad as buffering, starts buffering tracking between two checkNow calls, then
 * reports the state; it is skipped when the handler is inactive or no ad is current (index -1).
 */
package app.download

import adbase.AdEvent2.AdEventType.AdStateEvent

class BufferStallJob(val player: PodcastAdPlaybackHandler) {
    fun run() {
        if(player.active && player.currentAdIndex != -1) {
            player.adStateList[player.currentAdIndex] = AdStateEvent.AdStateBuffering
            player.checkNow()
            player.continuousPlay?.startBuffering()
            player.checkNow()
            player.reportCurrentAdState()

        }
    }
}
