package playerbase

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import lifecycle.LifecycleManager
import playback.PlayableService
import playback.PlayerEvent
import playback.PlayerEventListener
import playback.ServiceSource
import playback.StreamBearer

/** A view that plays a stream and shows its controls; it follows the lifecycle its manager reports. */
abstract class BasePlayerView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    abstract val playbackState: PlayerEvent.PlaybackState
    abstract val positionMs: Long
    abstract val durationMs: Long
    abstract val startTimeMs: Long
    abstract val bufferProgress: Int
    abstract val bufferedDurationMs: Long
    abstract val bufferedPositionMs: Long
    abstract val volume: Float
    abstract val playbackSpeed: Float
    abstract val isHandlingAudioFocus: Boolean
    abstract val isHandlingRetries: Boolean
    abstract val audioSessionId: Int?
    abstract val bearer: StreamBearer?

    /** Prepares the stream at [startMs] without starting it. */
    abstract fun init(bearer: StreamBearer, mediaSource: ServiceSource, mediaService: PlayableService, startMs: Long)
    abstract fun init(lifecycleManager: LifecycleManager)
    /** Prepares the stream at [startPositionMs] and plays it. */
    abstract fun play(bearer: StreamBearer, source: ServiceSource, service: PlayableService, startPositionMs: Long)
    abstract fun play()
    abstract fun pause()
    abstract fun stop()
    abstract fun seekTo(timeMs: Long)
    abstract fun setMute(mute: Boolean)
    abstract fun setPlaybackSpeed(speedMultiplier: Float)
    abstract fun addPlayerEventListener(listener: PlayerEventListener)
    abstract fun removePlayerEventListener(listener: PlayerEventListener)
    abstract fun showController()
    abstract fun hideController()
    /** Lets go of the player, the listeners and the lifecycle callbacks. */
    abstract fun clearDown()
    /** Insets the controls from the edges a TV screen may cut off. */
    abstract fun adjustForOverscan()
}
