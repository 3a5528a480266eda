/*
 * Handles player events for an extended ad that interrupts the main player held by the controller.
 * When that ad ends or fails while it is marked as playing, it is removed from the ad break
 * manager, the extended player is reset, the flag is cleared and the main player resumes. Errors,
 * pauses and resumes are passed on to the controller's listeners.
 */
package ad.manager.playback

import ad.player.AdPlaybackController
import obleno.core.AdUtils
import app.util.AdPlayer

internal class ExtendedPlayerListener(private val controller: AdPlaybackController) : AdPlayer.AdPlayerListener {

    override fun onError(error: String) {
        // Teardown runs only while the flag is set, so an error at any other time is just
        // forwarded.
        if (controller.isPlayingExtendedAd) {
            controller.adBreakManager?.removeExtendedAd()
            controller.extendedPlayer.reset()
            controller.isPlayingExtendedAd = false

            // The main player restarts only after the flag is cleared.
            controller.player.play()
        }

        // Every listener gets the error whether or not an extended ad was playing.
        AdUtils.runIfOnMainThread {
            controller.listeners.forEach { it.onError(controller, Error(error)) }
        }
    }
    override fun onBuffering() { /* Not Used */ }
    override fun onBufferingFinished() { /* Not Used */ }

    override fun onEnded() {
        if (controller.isPlayingExtendedAd) {
            controller.adBreakManager?.removeExtendedAd()
            controller.extendedPlayer.reset()
            controller.isPlayingExtendedAd = false

            controller.player.play()
        }
    }

    override fun onLoading(trackIndex: Int?) { /* Not Used */ }
    override fun onPause() {
        AdUtils.runIfOnMainThread {
            // Pause and resume are reported only when latestUri is non-null.
            controller.latestUri?.let {
                controller.listeners.forEach { listener -> listener.didPausePlayingUrl(controller, it)}
            }
        }
    }
    override fun onPlay() { /* Not Used */ }
    override fun onResume() {
        AdUtils.runIfOnMainThread {
            controller.latestUri?.let {
                controller.listeners.forEach { listener -> listener.didResumePlayingUrl(controller, it)}
            }
        }
    }
    override fun onSeekToTrackEnd(trackIndex: Int) { /* Not Used */ }
    override fun onLoadingFinished(trackIndex: Int?) { /* Not Used */ }
}
