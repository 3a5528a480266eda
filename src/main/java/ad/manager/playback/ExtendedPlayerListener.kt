package ad.manager.playback

import ad.player.AdPlaybackController
import obleno.core.AdUtils
import app.util.AdPlayer

internal class ExtendedPlayerListener(private val adPlayer: AdPlaybackController) : AdPlayer.AdPlayerListener {

    override fun onError(error: String) {
        // Only while an extended ad plays: drop it from the break, reset its player, clear the
        // flag, then resume the main player so content continues.
        if (adPlayer.isPlayingExtendedAd) {
            adPlayer.adBreakManager?.removeExtendedAd()
            adPlayer.extendedPlayer.reset()
            adPlayer.isPlayingExtendedAd = false

            adPlayer.player.play()
        }

        // Listeners get the error whether or not an extended ad was playing.
        AdUtils.runIfOnMainThread {
            adPlayer.listeners.forEach { it.onError(adPlayer, Error(error)) }
        }
    }
    override fun onBuffering() { /* Not Used */ }
    override fun onBufferingFinished() { /* Not Used */ }

    /**
     * Same teardown as onError, but no listener is notified of the end.
     */
    override fun onEnded() {
        if (adPlayer.isPlayingExtendedAd) {
            adPlayer.adBreakManager?.removeExtendedAd()
            adPlayer.extendedPlayer.reset()
            adPlayer.isPlayingExtendedAd = false

            adPlayer.player.play()
        }
    }

    override fun onLoading(value: Int?) { /* Not Used */ }
    override fun onPause() {
        AdUtils.runIfOnMainThread {
            // Nothing is reported while latestUri is null.
            adPlayer.latestUri?.let {
                adPlayer.listeners.forEach { listener -> listener.didPausePlayingUrl(adPlayer, it)}
            }
        }
    }
    override fun onPlay() { /* Not Used */ }
    override fun onResume() {
        AdUtils.runIfOnMainThread {
            adPlayer.latestUri?.let {
                adPlayer.listeners.forEach { listener -> listener.didResumePlayingUrl(adPlayer, it)}
            }
        }
    }
    override fun onSeekToTrackEnd(value: Int) { /* Not Used */ }
    override fun onLoadingFinished(value: Int?) { /* Not Used */ }
}
