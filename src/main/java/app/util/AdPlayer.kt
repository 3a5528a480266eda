package app.util

import android.view.Surface
import videostate.VideoState

/** A player of ad media, as the ad managers and the video views drive it. */
interface AdPlayer {
    val currentTime: Double
    val duration: Double?
    var volume: Float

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
        fun onMetadata(metadataList: MutableList<MetadataItem>)
        fun onVideoSizeChanged(player: AdPlayer, width: Int, height: Int)
        fun onLoading(viewId: Int?)
        fun onLoadingFinished(viewId: Int?)
        fun onError(error: String)
        fun onPlay()
        fun onPause()
        fun onResume()
        fun onVolumeChanged(volume: Float)
        fun onEnded()
        fun onTrackChanged(trackIndex: Int)
        fun onBufferingFinished()
        fun onBuffering()
        fun onSeekToTrackEnd(seekTo: Int)
    }
}
