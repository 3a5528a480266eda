package player

import analytics.Analytics
import android.view.View

/** A player view the app drives: cue a video, play, pause, fullscreen, release. */
interface AIMPlayer {
    val positionMs: Long
    fun initialisePlayer()
    fun cueVideo(id: String, title: String?)
    fun play()
    fun pause()
    fun setFullScreen(fullScreen: Boolean)
    fun dispose()
    fun releasePlayer()
}

/** The analytics to report to and the activity's container for the fullscreen view. */
class PlayerConfig(val fullScreenContainerId: Int = View.NO_ID, val analytics: Analytics? = null)

interface PlayerInitListener {
    /** The player view is handed over; the listener calls [AIMPlayer.initialisePlayer] when it wants it. */
    fun acquire(player: AIMPlayer)
    fun onInitializationSuccess(wasRestored: Boolean)
}

interface PlayerStateListener {
    fun onLoaded(videoId: String)
    fun onError(code: Int, message: String)
}

interface PlaybackEventListener {
    fun onPlaying()
    fun onPaused()
    fun onStopped()
    fun onBuffering(isBuffering: Boolean)
}

fun interface FullScreenListener {
    fun onFullscreen(fullScreen: Boolean)
}
