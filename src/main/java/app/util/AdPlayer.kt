package app.util

import android.view.Surface
import app.capability.PlayerCapability
import app.capability.PlayerState
import videostate.VideoState

/** A player of ad media, as the ad managers and the video views drive it. */
interface AdPlayer {
    val currentTime: Double
    val duration: Double?
    val name: String
    val version: String
    /** Whether enqueued assets are downloaded ahead into the asset cache. */
    var cacheAssetsHint: Boolean
    /** Whether ads are enqueued as a playlist (enqueue/dequeue) rather than loaded one by one (load). */
    var enqueueEnabledHint: Boolean
    val isBufferingWhilePaused: Boolean
    val playerCapabilities: List<PlayerCapability>
    val playerState: List<PlayerState>
    var volume: Float

    fun enqueue(creativeUrlString: String, index: Int)
    fun dequeue(index: Int)
    fun load(creativeUrlString: String)
    fun play()
    fun pause()
    fun reset()
    fun release() {}
    fun seekTo(position: Double)
    fun seekToTrackEnd()

    fun status(): Status
    fun addListener(listener: AdPlayerListener)
    fun removeListener(listener: AdPlayerListener)
    fun setVideoSurface(surface: Surface)
    fun clearVideoSurface(surface: Surface)
    fun setVideoState(videoState: VideoState?)

    enum class Status { INITIALIZED, BUFFERING, BUFFERING_FINISHED, PLAYING, PAUSED, FINISHED, FAILED }

    /** One timed metadata entry of the playing media. */
    class MetadataItem(val key: String, val value: String)

    interface AdPlayerListener {
        fun onMetadata(metadataList: MutableList<MetadataItem>) {}
        fun onVideoSizeChanged(player: AdPlayer, width: Int, height: Int) {}
        fun onLoading(trackIndex: Int?)
        fun onLoadingFinished(trackIndex: Int?)
        fun onError(error: String)
        fun onPlay()
        fun onPause()
        fun onResume()
        fun onVolumeChanged(volume: Float) {}
        fun onEnded()
        fun onTrackChanged(trackIndex: Int) {}
        fun onBufferingFinished()
        fun onBuffering()
        fun onSeekToTrackEnd(trackIndex: Int)
    }
}
