/*
 * Applies the new volume to the handler, then reports the change.
 */
package app.download

class VolumeChangedJob(val player: PodcastAdPlaybackHandler, val volume:Float) {
    fun run() {
        player.onVolumeChanged(volume)
        player.reportVolumeChange(volume)
    }
}
