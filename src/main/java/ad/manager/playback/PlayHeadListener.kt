package ad.manager.playback

import ad.player.AdPlaybackController
import obleno.core.AdUtils
import app.util.AdPlayer

internal class PlayHeadListener(private val adPlayer: AdPlaybackController) : AdPlayer.AdPlayerListener {

    override fun onBuffering() { /* Not Used */ }
    override fun onBufferingFinished() { /* Not Used */ }
    override fun onEnded() {
        // Update runs before monitoring stops and before onEndPlayback, so the last play-head
        // position is captured first.
        adPlayer.update()
        adPlayer.stopMonitoringPlayHead()
        adPlayer.onEndPlayback()

        AdUtils.runIfOnMainThread {
            adPlayer.latestUri?.let {
                adPlayer.listeners.forEach { listener -> listener.didFinishPlayingUrl(adPlayer, it)}
            }
        }
    }

    override fun onError(error: String) {
        adPlayer.stopMonitoringPlayHead()

        AdUtils.runIfOnMainThread {
            adPlayer.listeners.forEach { it.onError(adPlayer, Error(error)) }
        }
    }

    override fun onLoading(value: Int?) { /* Not Used */ }
    override fun onLoadingFinished(value: Int?) {
        // A missing duration is reported as 0.0. This call does not go through runIfOnMainThread.
        adPlayer.listeners.forEach { it.onPlayHeadReport(adPlayer, adPlayer.player.currentTime, adPlayer.player.duration ?: 0.0) }
    }

    override fun onMetadata(metadataList: MutableList<AdPlayer.MetadataItem>) {
        // Only the first "RAD" item is used; later ones are ignored.
        val metadata = metadataList.firstOrNull { it.key == "RAD" }
        // A null latestUri becomes the string "null" here.
        metadata?.let { adPlayer.onRadMetadata(adPlayer.latestUri.toString(), it.value) }
    }

    override fun onPause() {
        adPlayer.stopMonitoringPlayHead()

        AdUtils.runIfOnMainThread {
            adPlayer.latestUri?.let {
                adPlayer.listeners.forEach { listener -> listener.didPausePlayingUrl(adPlayer, it)}
            }
        }
    }

    /**
     * Monitoring runs from play or resume until pause, error or end.
     */
    override fun onPlay() { adPlayer.startMonitoringPlayHead() }
    override fun onResume() {
        adPlayer.startMonitoringPlayHead()

        AdUtils.runIfOnMainThread {
            adPlayer.latestUri?.let {
                adPlayer.listeners.forEach { listener -> listener.didResumePlayingUrl(adPlayer, it)}
            }
        }
    }

    override fun onSeekToTrackEnd(value: Int) { /* Not Used */ }
}
