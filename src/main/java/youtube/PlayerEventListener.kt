package youtube

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/**
 * Listener that hooks onto a youtube player object
 * To use them wait for the [YouTubePlayerInitListener] to provide the player instance first
 *
 * Events are emitted when the player is asked to do something or when it's state changes
 */
interface PlayerEventListener
{
    /**
     * Called when the player has loaded in it's content
     */
    fun onReady(youTubePlayer: YouTubePlayer)

    /**
     * Called when the player's API changes
     */
    fun onApiChange(youTubePlayer: YouTubePlayer)

    /**
     * Called when the player reports the internal play back time
     */
    fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float)

    /**
     * Called when the player has an error
     */
    fun onError(youTubePlayer: YouTubePlayer, error: PlayerError)

    /**
     * Called when the player emits it's playback quality
     */
    fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, quality: PlaybackQuality)

    /**
     * Called when the player emits it's playback rate
     */
    fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, rate: PlaybackRate)

    /**
     * Called when the player changes state - i.e playing, paused etc.
     */
    fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState)

    /**
     * Called when the player has reported it's video duration
     */
    fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float)

    /**
     * Called when the player has loaded it's video id
     */
    fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String)

    /**
     * Called when the loaded fraction of the video changes
     */
    fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float)
}
