package youtube

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/**
 * Callback that contains the post-initialization YouTubePlayer object
 */
interface YouTubePlayerInitListener
{

    /**
     * Called when the player has completed initialization and the view can be displayed on screen
     * This is the callback that should be implemented to operate the player instance
     */
    fun onYouTubePlayer(youTubePlayer: YouTubePlayer)
}
