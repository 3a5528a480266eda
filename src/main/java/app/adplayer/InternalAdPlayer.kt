/*
 * Plays ad creatives through one ExoPlayer and turns that player's playback, analytics and
 * asset-cache callbacks into AdPlayer listener events. enqueue and load add an Asset to playlist
 * and a source from createMediaSource to the concatenated mediaSources; the first source added
 * makes the player prepare. Load callbacks map the player's window index back to a playlist entry
 * through windowOffset, which counts sources dropped by onLoadError in enqueue mode. status,
 * playingIndex and seekPending are kept in step by onPlayerStateChanged and
 * onPositionDiscontinuity, so each listener event fires once per change. enqueueEnabledHint picks
 * the mode: enqueue builds a playlist only when it is true, and load works only when it is false.
 */
package app.adplayer

import android.net.Uri
import android.view.Surface
import com.google.android.exoplayer2.analytics.AnalyticsListener
import app.capability.PlayerCapability
import app.capability.PlayerState
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import videostate.VideoState
import com.google.android.exoplayer2.metadata.emsg.EventMessage
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.metadata.id3.CommentFrame
import com.google.android.exoplayer2.metadata.id3.PrivFrame
import com.google.android.exoplayer2.metadata.id3.ChapterFrame
import com.google.android.exoplayer2.metadata.id3.ApicFrame
import com.google.android.exoplayer2.metadata.id3.GeobFrame
import com.google.android.exoplayer2.metadata.id3.BinaryFrame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import app.util.AdPlayer
import app.util.AppState
import app.util.SdkUtils
import com.google.android.exoplayer2.video.VideoSize

import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

/**
 * [InternalAdPlayer] is an implementation of the [AdPlayer] interface based on ExoPlayer.
 *
 * It supports enqueueing a playlist of video creatives or loading a single creative,
 * pause / resume / seek, and notifies its listeners about the player state changes.
 */
internal class InternalAdPlayer : AdPlayer, Player.Listener, AnalyticsListener,
    AssetCache.CacheListener {
    // ---------- Data Categories ----------
    enum class AssetState {
        /**
         * Per-entry load state, set from the load callbacks: LOADING on start, COMPLETED through
         * notifyLoadingFinished, FAILED on a load error and CANCELED on a cancel.
         */
        INITIALIZED, LOADING, COMPLETED, FAILED, CANCELED
    }

    /**
     * Records which loading callback an entry last sent. It moves NONE to LOADING in onLoadStarted
     * and LOADING to LOADING_FINISHED in notifyLoadingFinished, so onLoading and onLoadingFinished
     * each go out at most once per entry, in that order.
     */
    enum class LoadingCallbackState {
        NONE, LOADING, LOADING_FINISHED
    }

    /**
     * One playlist entry, changed in place by the callbacks. sourceRemoved becomes true once
     * onLoadError has taken the entry's source out of mediaSources, so entries after it sit one
     * place later in playlist than their sources.
     */
    data class Asset(
        var urlString: String,
        var assetState: AssetState = AssetState.INITIALIZED,
        var lastLoadingCallbackSent: LoadingCallbackState = LoadingCallbackState.NONE,
        var sourceRemoved: Boolean = false
    )

    /**
     * Context-based [DataSource.Factory] that produces [RawResourceDataSource] for the `rawresource://` scheme.
     */
    private object ContextDataSourceFactory : DataSource.Factory {
        /**
         * Each call builds a new RawResourceDataSource on the context held by AppState.
         */
        override fun createDataSource(): DataSource {
            return RawResourceDataSource(AppState.context)
        }
    }

    /**
     * File-based [DataSource.Factory] that produces [FileDataSource] for the `file://` scheme.
     */
    private object FileDataSourceFactory : DataSource.Factory {
        override fun createDataSource(): DataSource {
            // A fresh FileDataSource per call; local files need no context.
            return FileDataSource()
        }
    }

    // ---------- Data Properties ----------
    override var cacheAssetsHint = true
    /**
     * When true, enqueue builds a playlist and load returns at once. When false, enqueue only
     * starts caching and load swaps in a single creative. It also decides whether loading
     * callbacks carry an index or null, and whether windowOffset moves.
     */
    override var enqueueEnabledHint = true
    override val isBufferingWhilePaused: Boolean = true
    override val name = "InternalAdPlayer"
    override val version = "1.1.0"

    // ---------- Public Class Properties ----------
    override val playerCapabilities = listOf(
        PlayerCapability.SKIP,
        PlayerCapability.MUTE,
        PlayerCapability.FULLSCREEN
    )

    /**
     * In seconds. It is null after reset until the first READY state, and is refreshed on every
     * track change in onPositionDiscontinuity.
     */
    override var duration: Double? = null
        private set
    /**
     * Reads and writes pass straight through to ExoPlayer with nothing stored here; a value of
     * 0.0f makes playerState report MUTED.
     */
    override var volume: Float
        get() {
            return player.volume
        }
        set(value) {
            player.volume = value
        }
    override val currentTime: Double
        get() {
            // ExoPlayer gives milliseconds; for example, 12500 ms reads as 12.5.
            return player.currentPosition.toDouble() / 1000
        }

    /**
     * Built fresh on every read. It holds exactly one of FOREGROUND or BACKGROUND, plus FULLSCREEN
     * and MUTED when they apply: a muted fullscreen player in the background reads [FULLSCREEN,
     * MUTED, BACKGROUND].
     */
    override val playerState: List<PlayerState>
        get() {
            val result: MutableList<PlayerState> = mutableListOf()

            if (videoState == VideoState.FULLSCREEN) {
                result += PlayerState.FULLSCREEN
            }
            if (volume == 0.0f) {
                result += PlayerState.MUTED
            }
            if (AppState.isInForeground) {
                result += PlayerState.FOREGROUND
            } else {
                result += PlayerState.BACKGROUND
            }

            return result
        }

    /**
     * This player's own state machine. It is compared before each change so that events such as
     * onEnded or onPlay are not sent twice for one state.
     */
    private var status: AdPlayer.Status = AdPlayer.Status.INITIALIZED

    // ---------- Private Class Properties ----------
    internal var listenerList = ConcurrentLinkedQueue<WeakReference<AdPlayer.AdPlayerListener>>()
    /**
     * Built when the object is constructed, so AppState.context must be set before an instance is
     * made.
     */
    private val player = SimpleExoPlayer.Builder(AppState.context).build()
    /**
     * Concatenation of the creatives' sources, handed to the player as its one source. Entries are
     * added and removed by enqueue, dequeue, load, reset and onLoadError.
     */
    private val mediaSources = ConcatenatingMediaSource()
    /**
     * Copy-on-write, so iterations such as the take(index) count in dequeue work on a snapshot.
     */
    internal val playlist = CopyOnWriteArrayList<Asset>()
    /**
     * -1 means nothing is prepared, and buffering events are ignored while it is -1. It becomes 0
     * when the first source is prepared, moves up on track changes, and shifts when entries are
     * inserted or removed at or before it.
     */
    private var playingIndex: Int = -1
    private var windowOffset: Int = 0 // Number of failed media sources removed from the
    // concatenated source while enqueueing, added to the window index of later load events.
    private var seekPending = false
    /**
     * Read only by playerState.
     */
    private var videoState: VideoState? = null

    init {
        // Without both registrations no listener events are produced; cleanup undoes them.
        player.addListener(this)
        player.addAnalyticsListener(this)
    }

    // ---------- Non-private Member Functions ----------
    override fun addListener(listener: AdPlayer.AdPlayerListener) {
        // Remove listeners where the listener object has been deallocated.
        removeStaleListeners()

        // Compares referents, so a listener already registered is not added a second time.
        for (reference in listenerList) {
            if (reference.get() == listener) {
                return
            }
        }

        // Held weakly so the player does not keep a listener alive. Collected listeners are
        // skipped when notifying and dropped by removeStaleListeners.
        listenerList.add(WeakReference(listener))
    }

    /**
     * Removes this [AdPlayer] from the listeners of the underlying player.
     */
    fun cleanup() {
        // Make sure we remove the AnalyticsListener and ExoPlayer.Listener
        player.removeAnalyticsListener(this)
        // After this the ExoPlayer keeps its media but sends nothing here; release is still needed
        // to free it.
        player.removeListener(this)

    }

    override fun clearVideoSurface(surface: Surface) {
        player.clearVideoSurface(surface)
    }

    override fun dequeue(index: Int) {
        // An out-of-range index is ignored.
        if (index < 0 || index >= playlist.size) {
            return
        }

        // onLoadError removed the sources of some entries, so an entry's source sits that many
        // places earlier.
        val sourceIndex = index - playlist.take(index).count { it.sourceRemoved }
        // With entries [A, B, C] where only B has sourceRemoved set, dequeue(2) finds one removed
        // entry before C, so sourceIndex is 1, C's place in mediaSources.
        val hasSource = !playlist[index].sourceRemoved
        if (cacheAssetsHint && hasSource) {
            // The cache is keyed by mediaId, which createMediaSource sets to the full creative
            // string. Raw resources are never added to the cache, so they are skipped here too.
            val mediaSource = mediaSources.getMediaSource(sourceIndex)
            val mediaId = mediaSource.mediaItem.mediaId
            if (!mediaId.startsWith(
                    "rawresource://",
                    ignoreCase = true
                )
            ) {
                AssetCache.removeAssetFromCache(mediaId)
            }
        }

        playlist.removeAt(index)
        // An entry whose source was already dropped gives back the windowOffset step that
        // onLoadError added for it in enqueue mode.
        if (hasSource) mediaSources.removeMediaSource(sourceIndex) else if (enqueueEnabledHint) windowOffset -= 1
        // The >= test means removing the playing entry also moves playingIndex back: with
        // playingIndex 2, dequeue(1) or dequeue(2) leaves 1.
        if (playingIndex >= index) {
            playingIndex -= 1
        }
    }

    override fun enqueue(creativeUrlString: String, index: Int) {
        // Caching starts for any non-raw-resource string, even when enqueueing is off or the index
        // is rejected below. This object is the cache listener, so failures reach
        // onDownloadFailed.
        if (cacheAssetsHint) {
            if (!creativeUrlString.startsWith("rawresource://", ignoreCase = true)) {
                AssetCache.addAssetToCache(creativeUrlString, this)
            }
        }

        if (!enqueueEnabledHint) {
            return
        }

        // index equal to playlist.size appends; anything larger is ignored.
        if (index < 0 || index > playlist.size) {
            return
        }

        playlist.add(index, Asset(creativeUrlString))
        val mediaSource = createMediaSource(creativeUrlString)
        mediaSources.addMediaSource(index, mediaSource)

        // An insert at or before the playing entry pushes it back: playing 1, insert at 0 gives 2.
        if (playingIndex >= index) {
            playingIndex += 1
        }

        // Only the first source makes the player take the concatenation and prepare. Later sources
        // join the concatenation the player already holds. seekPending keeps the buffering of this
        // first prepare silent.
        if (mediaSources.size == 1) {
            playingIndex = 0
            seekPending = true
            player.setMediaSource(mediaSources)
            player.prepare()
        }
    }

    /**
     * Single-creative mode only. reset clears playWhenReady, so it is read first and restored
     * afterwards, letting a playing ad roll straight into the new creative.
     */
    override fun load(creativeUrlString: String) {
        if (enqueueEnabledHint) {
            return
        }

        // Remember whether the player should play
        val playWhenReady = player.playWhenReady

        // Reset the ExoPlayer and state variables
        reset()

        // Allow ExoPlayer to resume after changing media
        player.playWhenReady = playWhenReady

        // Load single creative
        playlist.add(Asset(creativeUrlString))
        val mediaSource = createMediaSource(creativeUrlString)
        mediaSources.addMediaSource(mediaSource)

        // Same start as the first enqueue: the only entry is the playing one, and its initial
        // buffering is kept silent.
        playingIndex = 0
        seekPending = true
        player.setMediaSource(mediaSources)
        player.prepare()
    }

    /**
     * Nothing to do; completed downloads are used through the cache data source.
     */
    override fun onDownloadCompleted(assetUri: String) {
    }

    override fun onDownloadFailed(assetUri: String, error: Error) {
        // Any download failure marks the whole player FAILED and forwards the error's message, or
        // a text naming the asset when the error has none.
        status = AdPlayer.Status.FAILED
        for (reference in listenerList) {
            val listener = reference.get()
            if (listener != null) {
                listener.onError(error.localizedMessage ?: "Download Failed for $assetUri")
            }
        }
    }

    override fun onDownloadStarted(assetUri: String) {
    }

    override fun onLoadCanceled(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        // Uses the window index as given; an index outside playlist is ignored.
        val index = eventTime.windowIndex
        if (index in 0 until playlist.size) {
            val item = playlist[index]
            item.assetState = AssetState.CANCELED
        }
    }

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        // Shifts the window index by the sources dropped so far: after one drop, window 1 maps to
        // playlist entry 2.
        val index = eventTime.windowIndex + windowOffset
        notifyLoadingFinished(index)
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // Marks the entry FAILED and notifies listeners whenever the index falls inside playlist,
        // whether or not its source is removed.
        val index = eventTime.windowIndex
        if (index in 0 until playlist.size) {
            val item = playlist[index]
            item.assetState = AssetState.FAILED

            if (index >= 0 && index < mediaSources.size) {
                val mediaSource = mediaSources.getMediaSource(index)
                // The source is dropped only when the failed URI equals the creative string
                // itself. A failure on another URI loaded for that source, such as a segment or
                // manifest of a stream, leaves the source in place.
                if (mediaSource.mediaItem.mediaId == loadEventInfo.uri.toString()) {
                    mediaSources.removeMediaSource(index)
                    item.sourceRemoved = true

                    if (enqueueEnabledHint) {
                        windowOffset += 1
                    }
                }
            }

            // The message carries the failed URI and the IOException's message.
            val errorMessage = "ExoPlayer failed to load media: " +
                    "${loadEventInfo.uri} with ${error.message}"

            for (reference in listenerList) {
                val listener = reference.get()
                if (listener != null) {
                    listener.onError(errorMessage)
                }
            }
        }
    }

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        // The entry is found by adding windowOffset to the window index, the same mapping
        // onLoadCompleted uses.
        val index = eventTime.windowIndex
        if (index in 0 until playlist.size) {
            val item = playlist[index + windowOffset]
            item.assetState = AssetState.LOADING

            // Later load starts of the same entry, such as further chunks, only refresh
            // assetState.
            if (item.lastLoadingCallbackSent == LoadingCallbackState.NONE) {
                item.lastLoadingCallbackSent = LoadingCallbackState.LOADING

                // Listeners get the playlist index in enqueue mode and null in single-creative
                // mode.
                var enqueuedIndex: Int? = null
                if (enqueueEnabledHint) {
                    enqueuedIndex = index + windowOffset
                }

                for (reference in listenerList) {
                    val listener = reference.get()
                    if (listener != null) {
                        listener.onLoading(enqueuedIndex)
                    }
                }
            }
        }
    }

    override fun onMetadata(metadata: Metadata) {
        val metadataItems = arrayListOf<AdPlayer.MetadataItem>()
        // Each entry is turned into zero or more key/value items. Types not matched by any branch,
        // like the ones mapped to Unit, add nothing.
        for (index in 0 until metadata.length()) {
            when (val metadataItem = metadata[index]) {
                is IcyInfo -> {
                    // Title and url are each added only when present.
                    if (metadataItem.title != null) {
                        metadataItems.add(
                            AdPlayer.MetadataItem(
                                key = "title",
                                value = metadataItem.title!!
                            )
                        )
                    }

                    if (metadataItem.url != null) {
                        metadataItems.add(
                            AdPlayer.MetadataItem(
                                key = "url",
                                value = metadataItem.url!!
                            )
                        )
                    }
                }
                is TextInformationFrame -> {
                    // A frame with description d and value v yields (d, v) and then
                    // ("description", d). Without a description it yields ("value", v) only, and
                    // an empty value adds nothing from the first step.
                    if (metadataItem.value.isNotEmpty()) {
                        // A described text frame (TXXX) gives its value under its description, such as "RAD".
                        metadataItems.add(
                            AdPlayer.MetadataItem(
                                key = metadataItem.description ?: "value",
                                value = metadataItem.value
                            )
                        )
                    }

                    if (!metadataItem.description.isNullOrEmpty()) {
                        metadataItems.add(
                            AdPlayer.MetadataItem(
                                key = "description",
                                value = metadataItem.description.toString()
                            )
                        )
                    }
                }
                is PrivFrame, is GeobFrame, is BinaryFrame -> Unit
                is ApicFrame -> {
                    // Only the picture's description and MIME type are forwarded, never the image
                    // bytes.
                    if (!metadataItem.description.isNullOrEmpty()) {
                        metadataItems.add(
                            AdPlayer.MetadataItem(
                                key = "description",
                                value = metadataItem.description.toString()
                            )
                        )
                    }

                    if (metadataItem.mimeType.isNotEmpty()) {
                        metadataItems.add(
                            AdPlayer.MetadataItem(
                                key = "mimeType",
                                value = metadataItem.mimeType
                            )
                        )
                    }
                }
                is CommentFrame -> {
                    // Only the comment text is forwarded; an empty text adds nothing.
                    if (metadataItem.text.isNotEmpty()) {
                        metadataItems.add(
                            AdPlayer.MetadataItem(
                                key = "text",
                                value = metadataItem.text
                            )
                        )
                    }
                }
                is ChapterFrame, is EventMessage -> Unit
            }
        }

        // Listeners get one call per Metadata object, even when the list is empty.
        for (reference in listenerList) {
            val listener = reference.get()
            if (listener != null) {
                listener.onMetadata(metadataItems)
            }
        }
    }

    /**
     * A file's own ID3 tag, such as an MP3's, comes with its track's format rather than as timed
     * metadata; its frames are handled as timed metadata is.
     */
    override fun onTracksChanged(tracks: Tracks) {
        // Every group is walked, and each track format that carries metadata leads to its own
        // onMetadata call.
        for (group in tracks.groups) {
            for (index in 0 until group.length) {
                group.getTrackFormat(index).metadata?.let { onMetadata(it) }
            }
        }
    }

    override fun pause() {
        // Only the player flag changes here; status and onPause follow from onPlayerStateChanged
        // once the player reports READY.
        player.playWhenReady = false
    }

    override fun play() {
        // With caching on, pending downloads are stopped when playback starts.
        if (cacheAssetsHint) {
            AssetCache.cancelAllDownloads()
        }
        player.playWhenReady = true
    }

    override fun release() {
        // The interface's release runs first, then the ExoPlayer is released and cannot be used
        // again.
        super.release()
        player.release()
    }

    override fun removeListener(listener: AdPlayer.AdPlayerListener) {
        removeStaleListeners()

        // Stops at the first match; addListener keeps duplicates out, so one removal is enough.
        for (reference in listenerList) {
            if (reference.get() == listener) {
                listenerList.remove(reference)
                break
            }
        }
    }

    override fun reset() {
        // Stops and empties the player and returns every field to its starting value without
        // notifying listeners. Registered listeners are kept.
        player.stop()
        player.clearMediaItems()
        player.playWhenReady = false
        status = AdPlayer.Status.INITIALIZED
        duration = null
        mediaSources.clear()
        playlist.clear()
        playingIndex = -1
        windowOffset = 0
        seekPending = false
    }

    override fun seekTo(position: Double) {
        try {
            // Set before the seek so the buffering it causes stays silent. Seconds become
            // milliseconds within the current item: 2.5 seeks to 2500 ms.
            seekPending = true
            player.seekTo(player.currentMediaItemIndex, (position * 1000.0).toLong())
        } catch (e: Exception) {
            seekPending = false
        }
    }

    override fun seekToTrackEnd() {
        try {
            seekPending = true
            // Jumps to the start of the next entry. On success the change is reported from
            // onPositionDiscontinuity with reason SEEK.
            player.seekTo(playingIndex + 1, 0)
        } catch (e: Exception) {
            // When the seek throws, the player counts as finished and onSeekToTrackEnd is sent
            // once for the current index.
            seekPending = false
            if (status != AdPlayer.Status.FINISHED) {
                status = AdPlayer.Status.FINISHED
                for (reference in listenerList) {
                    val listener = reference.get()
                    if (listener != null) {
                        listener.onSeekToTrackEnd(playingIndex)
                    }
                }
            }
        }
    }

    override fun setVideoState(videoState: VideoState?) {
        // Used only by playerState.
        this.videoState = videoState
    }

    override fun setVideoSurface(surface: Surface) {
        player.setVideoSurface(surface)
    }

    override fun status(): AdPlayer.Status {
        // The last status set by the callbacks and methods here.
        return status
    }

    override fun toString(): String {
        return "InternalAdPlayer (name = $name, version = $version)"
    }

    // ---------- Player.Listener Interface Delegate Functions ----------
    override fun onPlayerError(error: PlaybackException) {
        super<Player.Listener>.onPlayerError(error)

        // Any playback error marks the player FAILED. Listeners get a message containing the
        // error's stack trace, rendered by SdkUtils.
        status = AdPlayer.Status.FAILED

        val errorMessage = "Something went wrong with northwind ad player: " +
                SdkUtils.printStackTraceInString(error)

        for (reference in listenerList) {
            val listener = reference.get()
            if (listener != null) {
                listener.onError(errorMessage)
            }
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // playbackState picks the branch; playWhenReady tells play apart from pause within READY
        // and ENDED.
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                // Always check if we are going to play actual video, otherwise we don't have to do
                // any actions
                if (playingIndex >= 0) {
                    status = AdPlayer.Status.BUFFERING
                    // Buffering still sets BUFFERING during a pending seek, so READY can clear
                    // seekPending later, but listeners hear nothing.
                    if (!seekPending) {
                        for (reference in listenerList) {
                            val listener = reference.get()
                            if (listener != null) {
                                listener.onBuffering()
                            }
                        }
                    }
                }
            }
            Player.STATE_ENDED -> {
                // Ending while still set to play only clears the flag. The callback that follows
                // arrives with playWhenReady false, and that call marks FINISHED and sends onEnded
                // once.
                if (playWhenReady) {
                    player.playWhenReady = false
                } else if (status != AdPlayer.Status.FINISHED) {
                    status = AdPlayer.Status.FINISHED
                    for (reference in listenerList) {
                        val listener = reference.get()
                        if (listener != null) {
                            listener.onEnded()
                        }
                    }
                }
            }
            Player.STATE_IDLE -> {
                // Set silently, for example after reset stops the player or after an error.
                status = AdPlayer.Status.INITIALIZED
            }
            Player.STATE_READY -> {
                if (duration == null) {
                    // Kept from the first READY only; later tracks update it in
                    // onPositionDiscontinuity. Milliseconds become seconds.
                    duration = player.duration.toDouble() / 1000
                }

                // Buffering caused by a pending seek finishes without notifying the listeners.
                if (status == AdPlayer.Status.BUFFERING) {
                    status = AdPlayer.Status.BUFFERING_FINISHED

                    // A pending seek ends here: the flag is cleared and BUFFERING_FINISHED is set
                    // without a callback.
                    if (seekPending) {
                        seekPending = false
                    } else {
                        for (reference in listenerList) {
                            val listener = reference.get()
                            if (listener != null) {
                                listener.onBufferingFinished()
                            }
                        }
                    }
                }

                if (playWhenReady) {
                    if (status != AdPlayer.Status.PLAYING) {
                        val oldStatus = status
                        status = AdPlayer.Status.PLAYING
                        // Coming back from PAUSED counts as a resume. Any other earlier status
                        // counts as a start, which first closes the playing entry's loading
                        // callbacks through notifyLoadingFinished and then sends onPlay.
                        if (oldStatus == AdPlayer.Status.PAUSED) {
                            for (reference in listenerList) {
                                val listener = reference.get()
                                if (listener != null) {
                                    listener.onResume()
                                }
                            }
                        } else {
                            notifyLoadingFinished(playingIndex)

                            for (reference in listenerList) {
                                val listener = reference.get()
                                if (listener != null) {
                                    listener.onPlay()
                                }
                            }
                        }
                    }
                } else if (!playWhenReady && status == AdPlayer.Status.PLAYING) {
                    // Reached only from PLAYING, so a READY state without play from other statuses
                    // leaves status as it is.
                    status = AdPlayer.Status.PAUSED
                    for (reference in listenerList) {
                        val listener = reference.get()
                        if (listener != null) {
                            listener.onPause()
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the new volume to the listeners.
     *
     * @param volume The new volume.
     */
    override fun onVolumeChanged(volume: Float) {
        // The Player.Listener default runs before the listeners are notified.
        super<Player.Listener>.onVolumeChanged(volume)

        for (reference in listenerList) {
            val listener = reference.get()
            if (listener != null) {
                listener.onVolumeChanged(volume)
            }
        }
    }

    /**
     * Forwards the width and height of the new video size to the listeners.
     *
     * @param videoSize   The new size of the video.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        for (reference in listenerList) {
            val listener = reference.get()
            if (listener != null) {
                // The player passes itself, so a listener can tell which player changed size.
                listener.onVideoSizeChanged(this, videoSize.width, videoSize.height)
            }
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {
        var didTrackChanged = false

        // Only automatic transitions and seeks are handled; other reasons change nothing here.
        when (reason) {
            Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> {
                // An automatic move to the next item advances playingIndex by one and refreshes
                // duration before onTrackChanged.
                playingIndex += 1
                duration = player.duration.toDouble() / 1000
                didTrackChanged = true
                for (reference in listenerList) {
                    val listener = reference.get()
                    if (listener != null) {
                        listener.onTrackChanged(playingIndex)
                    }
                }
            }
            // A seek within the playing track stays on it.
            Player.DISCONTINUITY_REASON_SEEK -> if (player.currentMediaItemIndex != playingIndex) {
                // A seek to another track is handled as a move to the next track. Listeners get
                // the index of the track being left, then playingIndex advances.
                for (reference in listenerList) {
                    val listener = reference.get()
                    if (listener != null) {
                        listener.onSeekToTrackEnd(playingIndex)
                    }
                }
                // Advances by exactly one whatever item the seek landed on, so playingIndex
                // assumes seeks between items go to the next one, as seekToTrackEnd does.
                playingIndex += 1
                duration = player.duration.toDouble() / 1000
                didTrackChanged = true
            }
        }

        // Cancel the pending download of the previous track.
        if (cacheAssetsHint && didTrackChanged) {
            // The previous entry is one below the new playingIndex: moving from 0 to 1 cancels the
            // download of source 0, looked up by its mediaId.
            val index = playingIndex - 1
            if (index in 0 until mediaSources.size) {
                val mediaSource = mediaSources.getMediaSource(playingIndex - 1)
                val mediaId = mediaSource.mediaItem.mediaId
                AssetCache.cancelDownload(mediaId)
            }
        }
    }

    // ---------- Private Member Functions ----------
    /**
     * [removeStaleListeners] removes the references whose listener has already been
     * garbage collected.
     */
    private fun removeStaleListeners() {
        // ConcurrentLinkedQueue iterators are weakly consistent, so removing entries while walking
        // the queue does not throw.
        val iterator = listenerList.iterator()
        while (iterator.hasNext()) {
            val staleListener = iterator.next()
            if (staleListener.get() == null) {
                listenerList.remove(staleListener)
            }
        }
    }

    /**
     * [createMediaSource] allows you to create a [MediaSource] based on the url String of the
     * media file, such as mp3, mp4, and so forth, the [MediaSource] creation would output a
     * HlsMediaSource, DashMediaSource, SsMediaSource or ProgressiveMediaSource
     * depending on the inferred content type of the url.
     *
     * @param urlString is the url of the video creative.
     */
    private fun createMediaSource(
        urlString: String
    ): MediaSource {
        // The query is dropped only for content type inference, so a path ending in .m3u8 with a
        // query after it still counts as HLS. The media item keeps the full URI.
        val uri = Uri.parse(urlString)
        val cleanUri = uri.buildUpon().clearQuery().build()
        // mediaId holds the original string; dequeue, onLoadError and onPositionDiscontinuity
        // match on it to find cache entries and failed sources.
        val mediaItem = MediaItem.Builder().setMediaId(urlString).setUri(uri).build()

        // rawresource://  → load raw ad asset then return
        if (urlString.startsWith("rawresource://", ignoreCase = true)) {
            // Constant-bitrate seeking lets files without a seek table still be seeked, by
            // assuming a constant bitrate.
            return ProgressiveMediaSource.Factory(ContextDataSourceFactory, DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true))
                .createMediaSource(mediaItem)
        }

        // file:///  → load local file (does not need cache/http stack)
        if (urlString.startsWith("file:///", ignoreCase = true)) {
            return ProgressiveMediaSource.Factory(FileDataSourceFactory, DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true))
                .createMediaSource(mediaItem)
        }

        // Remote assets are loaded over HTTP with the default user agent
        val httpDsFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(SdkUtils.getDefaultUserAgent())

        // Content types: 0 = DASH, 1 = SmoothStreaming, 2 = HLS
        return when (Util.inferContentType(cleanUri)) {
            // DASH, SmoothStreaming and HLS read over plain HTTP and never go through AssetCache.
            C.CONTENT_TYPE_DASH -> DashMediaSource.Factory(httpDsFactory).createMediaSource(mediaItem)
            C.CONTENT_TYPE_SS -> SsMediaSource.Factory(httpDsFactory).createMediaSource(mediaItem)
            C.CONTENT_TYPE_HLS -> HlsMediaSource.Factory(httpDsFactory).createMediaSource(mediaItem)
            else -> {
                // Progressive media, read through the asset cache when caching is enabled
                val extractors = DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)
                // Progressive media goes through the cache data source, wrapped around the HTTP
                // factory, only when caching is on.
                if (cacheAssetsHint) {
                    val cacheDs = AssetCache.getCacheDataSourceFactory(httpDsFactory)
                    ProgressiveMediaSource.Factory(cacheDs, extractors).createMediaSource(mediaItem)
                } else {
                    ProgressiveMediaSource.Factory(httpDsFactory, extractors).createMediaSource(mediaItem)
                }
            }
        }
    }

    /**
     * [notifyLoadingFinished] marks the asset at [index] as completed and notifies the
     * listeners once that its loading has finished.
     */
    private fun notifyLoadingFinished(index: Int) {
        // An index outside playlist is ignored. Otherwise assetState becomes COMPLETED on every
        // call.
        if (index in 0 until playlist.size) {
            val item = playlist[index]
            item.assetState = AssetState.COMPLETED

            // onLoadingFinished is sent only after onLoading went out for this entry, and at most
            // once.
            if (item.lastLoadingCallbackSent == LoadingCallbackState.LOADING) {
                item.lastLoadingCallbackSent = LoadingCallbackState.LOADING_FINISHED

                // As in onLoadStarted, the index is passed only in enqueue mode.
                val enqueuedIndex = if (enqueueEnabledHint) index else null
                for (reference in listenerList) {
                    val listener = reference.get()
                    if (listener != null) {
                        listener.onLoadingFinished(enqueuedIndex)
                    }
                }
            }
        }
    }
}
