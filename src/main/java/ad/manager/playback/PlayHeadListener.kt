/*
 * Ties play-head monitoring on the controller to player state and passes each change on to the
 * controller's listeners. Play and resume start monitoring, while pause, error and end stop it.
 * The controller's latestUri identifies which stream listeners are told about, and
 * loading-finished reports position and duration.
 */
package ad.manager.playback

import ad.player.AdPlaybackController
import obleno.core.AdUtils
import app.util.AdPlayer

internal class PlayHeadListener(private val controller: AdPlaybackController) : AdPlayer.AdPlayerListener {

    override fun onBuffering() { /* Not Used */ }
    override fun onBufferingFinished() { /* Not Used */ }
    override fun onEnded() {
        // The order here is update, then stop monitoring, then onEndPlayback, and only after that
        // are listeners told didFinishPlayingUrl.
        controller.update()
        controller.stopMonitoringPlayHead()
        controller.onEndPlayback()

        AdUtils.runIfOnMainThread {
            controller.latestUri?.let {
                controller.listeners.forEach { listener -> listener.didFinishPlayingUrl(controller, it)}
            }
        }
    }

    override fun onError(error: String) {
        // Monitoring stops before listeners receive the error.
        controller.stopMonitoringPlayHead()

        AdUtils.runIfOnMainThread {
            controller.listeners.forEach { it.onError(controller, Error(error)) }
        }
    }

    override fun onLoading(trackIndex: Int?) { /* Not Used */ }
    override fun onLoadingFinished(trackIndex: Int?) {
        // A null duration is reported as 0.0. Unlike the other callbacks, this call is not wrapped
        // in runIfOnMainThread.
        controller.listeners.forEach { it.onPlayHeadReport(controller, controller.player.currentTime, controller.player.duration ?: 0.0) }
    }

    override fun onMetadata(metadataList: MutableList<AdPlayer.MetadataItem>) {
        // Only the first item whose key is "RAD" is used, and any others are ignored.
        val metadata = metadataList.firstOrNull { it.key == "RAD" }
        // A null latestUri reaches onRadMetadata as the string "null", because Kotlin's toString
        // on a null receiver returns that.
        metadata?.let { controller.onRadMetadata(controller.latestUri.toString(), it.value) }
    }

    override fun onPause() {
        controller.stopMonitoringPlayHead()

        AdUtils.runIfOnMainThread {
            controller.latestUri?.let {
                controller.listeners.forEach { listener -> listener.didPausePlayingUrl(controller, it)}
            }
        }
    }

    override fun onPlay() { controller.startMonitoringPlayHead() }
    override fun onResume() {
        controller.startMonitoringPlayHead()

        AdUtils.runIfOnMainThread {
            controller.latestUri?.let {
                controller.listeners.forEach { listener -> listener.didResumePlayingUrl(controller, it)}
            }
        }
    }

    override fun onSeekToTrackEnd(trackIndex: Int) { /* Not Used */ }
}
