/*
 * Stops buffering tracking only while active with a current ad.
 */
package app.download

class StopBufferingJob(val player: PodcastAdPlaybackHandler) {
    fun run() {
        if(player.active && player.currentAdIndex != -1)
            player.continuousPlay?.stopBuffering()
    }
}
