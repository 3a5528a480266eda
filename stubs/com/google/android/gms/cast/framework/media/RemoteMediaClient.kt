// Stand-in for the Cast framework's RemoteMediaClient (play-services-cast-framework is not served) and for the Cast
// receiver, a device that isn't here: one receiver in this process plays the media it is told to load with ExoPlayer,
// and the status it reports (player state, idle reason, position, duration, rate, mute) is what that playback gives.
package com.google.android.gms.cast.framework.media

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus

/** The media channel of a Cast session to the receiver; it hears the receiver's status while its session lasts. */
class RemoteMediaClient internal constructor(private val context: Context) {
    abstract class Callback {
        open fun onStatusUpdated() {}
    }

    private val callbacks = mutableListOf<Callback>()

    fun registerCallback(callback: Callback) {
        callbacks.add(callback)
    }

    fun unregisterCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    internal fun statusUpdated() = callbacks.toList().forEach { it.onStatusUpdated() }

    val mediaStatus: MediaStatus? get() = Receiver.status()
    val mediaInfo: MediaInfo? get() = mediaStatus?.mediaInfo
    val playerState: Int get() = mediaStatus?.playerState ?: MediaStatus.PLAYER_STATE_UNKNOWN
    val idleReason: Int get() = mediaStatus?.idleReason ?: MediaStatus.IDLE_REASON_NONE
    val streamDuration: Long get() = mediaStatus?.streamDuration ?: -1
    val approximateStreamPosition: Long get() = mediaStatus?.streamPosition ?: -1

    fun hasMediaSession(): Boolean = Receiver.player != null

    fun load(mediaInfo: MediaInfo, options: MediaLoadOptions) = Receiver.load(context, mediaInfo, options)
    fun play() = Receiver.player?.play()
    fun pause() = Receiver.player?.pause()
    fun stop() = Receiver.stop()
    fun seek(options: MediaSeekOptions) = Receiver.player?.seekTo(options.position)
    fun setStreamMute(mute: Boolean) = Receiver.player?.setVolume(if (mute) 0f else 1f)
    fun setPlaybackRate(rate: Double) = Receiver.player?.setPlaybackSpeed(rate.toFloat())
}

/** The receiver device: its one media session and the session clients that hear its status. */
internal object Receiver {
    var player: ExoPlayer? = null
        private set
    private var media: MediaInfo? = null
    private var idleReason = MediaStatus.IDLE_REASON_NONE
    val clients = mutableListOf<RemoteMediaClient>()

    private val listener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            idleReason = MediaStatus.IDLE_REASON_ERROR
        }

        override fun onEvents(player: Player, events: Player.Events) = notifyClients()
    }

    fun load(context: Context, mediaInfo: MediaInfo, options: MediaLoadOptions) {
        player?.release()
        media = mediaInfo
        idleReason = MediaStatus.IDLE_REASON_NONE
        player = ExoPlayer.Builder(context).build().apply {
            addListener(listener)
            val item = MediaItem.Builder().setUri(mediaInfo.contentId).setMimeType(mediaInfo.contentType).build()
            if (options.playPosition > 0) setMediaItem(item, options.playPosition) else setMediaItem(item)
            playWhenReady = options.autoplay
            prepare()
        }
    }

    /** Ends the media session: the receiver is idle, its media cancelled. */
    fun stop() {
        player?.release() ?: return
        player = null
        media = null
        idleReason = MediaStatus.IDLE_REASON_CANCELLED
        notifyClients()
    }

    private fun notifyClients() = clients.toList().forEach { it.statusUpdated() }

    fun status(): MediaStatus {
        val player = player ?: return MediaStatus(MediaStatus.PLAYER_STATE_IDLE, idleReason, null, 1.0, false, -1, -1)
        val state = when (player.playbackState) {
            Player.STATE_READY -> if (player.playWhenReady) MediaStatus.PLAYER_STATE_PLAYING else MediaStatus.PLAYER_STATE_PAUSED
            Player.STATE_BUFFERING -> MediaStatus.PLAYER_STATE_BUFFERING
            else -> MediaStatus.PLAYER_STATE_IDLE
        }
        val reason = if (player.playbackState == Player.STATE_ENDED) MediaStatus.IDLE_REASON_FINISHED else idleReason
        return MediaStatus(
            state, reason, media, player.playbackParameters.speed.toDouble(), player.volume == 0f,
            player.currentPosition, player.duration.takeIf { it != C.TIME_UNSET } ?: -1
        )
    }
}
