package player

import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import lr.PlayerProvider
import playback.PlayerEvent.PlaybackState
import playback.PlayerEventListener

/**
 * A player of bearers of type [B], set up by its config [C], that the app drives and reads: its state, position,
 * buffer, speed and volume, and for remote players the routes it plays on.
 */
abstract class BasePlayer<C, B> : PlayerProvider<C, B> {
    abstract var config: C
    abstract val bearer: B?
    abstract val audioSessionId: Int?
    abstract val bufferProgress: Int
    abstract val bufferedDurationMs: Long
    abstract val bufferedPositionMs: Long
    abstract val durationMs: Long
    abstract val positionMs: Long
    abstract val startTimeMs: Long
    abstract var playbackSpeed: Float
    abstract var volume: Float
    abstract val playbackState: PlaybackState
    abstract val routeControlCategories: Collection<String>
    abstract val isConnected: Boolean
    abstract val isHandlingAudioFocus: Boolean
    abstract val isHandlingRetries: Boolean

    abstract fun play()
    abstract override fun pause()

    /** A remote player plays on where it paused. */
    override fun resume() = play()

    abstract fun stop()
    abstract fun seekTo(positionMs: Long)
    abstract fun setMute(mute: Boolean)
    abstract fun setMediaRouteSelector(mediaRouteSelector: MediaRouteSelector)
    abstract fun addMediaRouterButton(mediaRouterButton: MediaRouteButton)
    abstract fun removePlayerEventListener(listener: PlayerEventListener)
    abstract fun cleanUp()
    abstract fun disconnect()
}
