/*
 * Reports the ad player's volume, or 100 when there is no player.
 */
package app.download

class VolumeSyncJob(val player: PodcastAdPlaybackHandler) {
    fun run() {
        val volume = player.adPlayer?.volume ?: 100.0f
        player.reportVolumeChange(volume)
    }
}
