package youtube

import android.view.View

/**
 * Listener to hook onto the youtube player and be updated when it changes fullscreen state
 * [onEnterFullscreen, onExitFullscreen] are two methods that are called when the state changes
 */
interface FullscreenListener
{
    /**
     * Called when the player has entered fullscreen
     */
    fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit)

    /**
     * Called when the player has left fullscreen
     */
    fun onExitFullscreen()
}
