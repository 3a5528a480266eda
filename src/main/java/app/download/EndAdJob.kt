/*
 * Ends the current ad, but only while the handler is active.
 */
package app.download

class EndAdJob(val player: PodcastAdPlaybackHandler) {
    fun run() {
        if(player.active) {
            player.endCurrentAd()
        }
    }
}
