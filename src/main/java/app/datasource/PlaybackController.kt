/*
 * Wraps an ExoPlayer that plays either network streams (StreamBearer) or local files and content
 * URIs (UriBearer), and turns the player's callbacks into PlayerEvent objects sent to every
 * registered PlayerEventListener. Each init call tears down and rebuilds the player through
 * resetPlayer and initPlayer, stores the bearer, source and service, then builds and prepares a
 * media source: OkHttp-backed for streams, file- or content-backed for URIs. The controller
 * registers itself on the player, so state changes, metadata, audio-session changes and errors
 * come back through the override methods, which map them to playback, metadata or error events.
 * The current bearer, the pending seek position, the consecutive-error counter and the saved
 * volume tie these paths together; an error can call restart(), which runs init again with the
 * stored bearer and any pending seek. InitListeners are told of each player creation and release
 * so they can attach their own listeners.
 */
package app.datasource

import ads.AdsLoaderProvider
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.google.android.exoplayer2.metadata.id3.CommentFrame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import connectivity.ConnectivityUtils
import content.SearchableItem
import logging.Logger
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import playback.Bearer
import app.util.PlayerErrorSource.ErrorCode
import playback.PlayableService
import playback.PlayerEvent
import playback.PlayerEventListener
import playback.ServiceSource
import playback.SourceType
import playback.StreamBearer
import playback.UriBearer
import validation.BearerValidator

/**
 * Manages playback of audio and video items.
 *
 * Player events are broadcast to any interested listeners.
 *
 */
class PlaybackController(
    var handleRetries: Boolean = true,
    var retryDelayMs: Long = 1000, // 1 seconds
    var maxRetryCount: Int = 3,
    var handleAudioFocus: Boolean = true,
    var userAgent: String? = System.getProperty("http.agent"),
    var headers: Map<String, String> = HashMap(),
    var adsLoaderProviderType: AdsLoaderType? = null,
    var interceptors: List<Interceptor>? = null
) : Player.Listener, MetadataOutput, AnalyticsListener {

    /**
     * Listeners can implement this interface to receive player initialisation events.
     * Typically this is the most appropriate place to add player listeners.
     * e.g. AnalyticsListener, Player.EventListener etc.
     */
    interface InitListener {
        /**
         * Called when the player has been initialised
         * @param player exoplayer
         */
        fun onPlayerInitialised(player: ExoPlayer)

        /**
         * Called when then player has been released
         */
        fun onPlayerReleased()
    }

    /**
     * Built anew by initPlayer on every init. All access goes through ?., so before the first
     * init, calls do nothing and getters return their fallback values.
     */
    private var player: ExoPlayer? = null
    /**
     * Counts stream restarts caused by BehindLiveWindowException or InvalidResponseCodeException.
     * It is reset to 0 when mapPlaybackState sees PLAYING, and when such an error is finally
     * reported.
     */
    private var consecutiveErrors: Int = 0

    /**
     * Set by either init overload and cleared by stop, cleanUp and handleError. restart() checks
     * its runtime type to choose which init overload to call again, and does nothing while it is
     * null.
     */
    var bearer: Bearer? = null
        private set

    /**
     * Notified in insertion order by sendEvent. addPlayerEventListener rejects an entry that is
     * already present (by equals).
     */
    private val playerEventListeners: MutableList<PlayerEventListener> = mutableListOf()
    /**
     * Receive onPlayerInitialised after each initPlayer and onPlayerReleased after each
     * cleanUpPlayer.
     */
    private val initListeners: MutableList<InitListener> = mutableListOf()
    /**
     * Volume to restore when unmuting; -1 means no volume has been saved. Written by setVolume and
     * by setMute.
     */
    private var savedVolume = -1f

    /**
     * Built once from the constructor's maxRetryCount and retryDelayMs. It keeps those values even
     * if setPlayerConfig later changes the properties. It is applied only to URI playback, and
     * only when handleRetries is true.
     */
    private val retryPolicy: RetryPolicy = RetryPolicy(maxRetryCount, retryDelayMs)
    /**
     * Position to seek to once the player first reaches STATE_READY; -1 means none. Only values
     * above 0 are ever stored, so a start position of 0 needs no seek.
     */
    private var pendingSeekMs: Long = -1L
    /**
     * Its sourceType is stamped on every PlayerEvent, and for IP sources onPlayerStateChanged
     * rewrites its canPause and canSeek flags.
     */
    private var source: ServiceSource = SearchableItem.Config()
    /**
     * Replaced by each init and reset to a fresh SearchableItem by stop.
     */
    private var service: PlayableService = SearchableItem()


    /**
     * Load error handling policy with a fixed retry count and retry delay.
     */
    inner class RetryPolicy(
        private val maxRetryCount: Int,
        private val retryDelayMs: Long
    ) : DefaultLoadErrorHandlingPolicy() {
        // The same retry count applies to every data type, whatever kind of load failed.
        override fun getMinimumLoadableRetryCount(dataType: Int): Int = maxRetryCount
        // A fixed delay is used for every retry, with no backoff between attempts.
        override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long = retryDelayMs
    }


    /**
     * okHttpClient is shared by all instances; each stream init derives its own client from it
     * with newBuilder, which keeps the shared connection pool and dispatcher.
     */
    companion object {
        // a BehindLiveWindowException or InvalidResponseCodeException is retried this many times, after which it will report an error.
        const val BEHIND_WINDOW_EXCEPTION_MAX_RETRY = 2
        /**
         * Base client only; the per-call builder in init adds the HTTP/1.1 restriction and the
         * network interceptors.
         */
        val okHttpClient: OkHttpClient = OkHttpClient()

        @JvmStatic
        fun getPlayerView(): ViewGroup? {
            return findPlayerView()
        }

        private fun findPlayerView(): ViewGroup? {
            return null
        }
    }

    /**
     * Listeners are cleared before the player is released, so this call sends onPlayerReleased to
     * no init listener. The bearer is dropped last, so a later play() cannot restart anything.
     */
    fun cleanUp() {
        playerEventListeners.clear()
        initListeners.clear()

        cleanUpPlayer()
        bearer = null
    }

    /**
     * Releases the current player and tells init listeners. The field itself is left in place
     * until the next initPlayer replaces it.
     */
    fun cleanUpPlayer() {
        player?.removeListener(this)
        player?.release()
        notifyPlayerReleased()
    }

    /**
     * Sends an ID3 text frame's description and value as a METADATA event with state UNKNOWN.
     */
    private fun handleUserTextMetadata(metadata: TextInformationFrame) {

        Logger.d(this, "onHlsMetaData: $metadata")
        val data = Bundle()
        data.putString("metadata_description", metadata.description)
        data.putString("metadata_value", metadata.value)
        data.putInt("metatdata_type", PlayerEvent.MetadataType.PLAIN_TEXT.ordinal)
        sendEvent(PlayerEvent.PlayerEventType.METADATA, PlayerEvent.PlaybackState.UNKNOWN, data)
    }

    /**
     * Sends an ICY stream-title update as a METADATA event. It carries the raw metadata bytes
     * decoded as a UTF-8 string, plus the parsed title and url.
     */
    private fun handleIcyMetadata(metaData: IcyInfo) {
        Logger.d(this, String.format("onIcyMetaData: %s", metaData.toString()))

        val data = Bundle()
        // Kotlin's String(ByteArray) decodes as UTF-8.
        data.putString("metadata", String(metaData.rawMetadata))
        data.putString("metadata_title", metaData.title)
        data.putString("metadata_url", metaData.url)
        data.putInt("metatdata_type", PlayerEvent.MetadataType.PLAIN_TEXT.ordinal)
        sendEvent(PlayerEvent.PlayerEventType.METADATA, PlayerEvent.PlaybackState.UNKNOWN, data)
    }

    /**
     * Clearing pendingSeekMs first means every init starts with no pending seek. Init sets it
     * again after this call when it receives a positive start position.
     */
    private fun resetPlayer() {
        pendingSeekMs = -1L
        cleanUpPlayer()
        initPlayer()
    }

    /**
     * Replays the current bearer from pendingSeekMs with playWhenReady true. This is used after
     * recoverable stream errors and when play() finds the player ended or idle.
     */
    private fun restart() {
        Logger.d(this, "restart")

        // Only StreamBearer and UriBearer are handled. A null or other bearer falls through and
        // nothing happens.
        when (val bearer = bearer) {
            is StreamBearer -> {
                getContext()?.let { context ->
                    if (!ConnectivityUtils.isConnected(context)) {
                        reportConnectionError(context)
                    } else {
                        // pendingSeekMs is read here, before init's resetPlayer clears it. A seek
                        // still pending survives the restart; otherwise it is -1 and playback
                        // starts from the beginning.
                        this.init(bearer, source, service, pendingSeekMs, true)
                    }
                }
            }

            is UriBearer -> {
                // The URI path makes no connectivity check. It passes getContext(), which may be
                // null; in that case a content URI gets no data source and a playback error is
                // reported.
                this.init(getContext(), bearer, source, service, pendingSeekMs, true)
            }
        }
    }


    /**
     * Every event carries the current source's sourceType. Listeners are called synchronously on
     * the calling thread, in list order.
     */
    private fun sendEvent(
        eventType: PlayerEvent.PlayerEventType,
        playbackState: PlayerEvent.PlaybackState,
        data: Bundle?
    ) {
        val playerEvent = PlayerEvent(this, eventType, playbackState, source.sourceType, data)
        for (listener in playerEventListeners) {
            listener.playerEventReceived(playerEvent)
        }
    }

    private fun sendPlaybackEvent(playbackState: PlayerEvent.PlaybackState, data: Bundle?) {
        sendEvent(PlayerEvent.PlayerEventType.PLAYBACK, playbackState, data)
    }

    /**
     * Both the short and the detailed message come from the same connectivity_error string
     * resource.
     */
    private fun reportConnectionError(context: Context) {
        val msg = context.getString(R.string.connectivity_error)
        val detailedMsg = context.getString(R.string.connectivity_error)
        reportError(msg, ErrorCode.CONNECTION_ERROR, detailedMsg)
    }

    /**
     * Logs the error, then sends an ERROR event whose bundle holds the message, the detailed
     * message and the ErrorCode's rawValue under "error_code".
     */
    private fun reportError(msg: String, errorType: ErrorCode, detailedMsg: String?) {
        Logger.e(this, "Exception: $msg")
        val data = Bundle()
        data.putString("error_message", msg)
        data.putString("error_detailed_message", detailedMsg)
        data.putInt("error_code", errorType.rawValue)

        sendEvent(PlayerEvent.PlayerEventType.ERROR, PlayerEvent.PlaybackState.UNKNOWN, data)
    }

    /**
     * Uses the playback_error string as the headline and passes the caller's detail, which may be
     * null, through unchanged.
     */
    private fun reportPlaybackError(context: Context, detailedMsg: String?) {
        val msg = context.getString(R.string.playback_error)
        reportError(msg, ErrorCode.PLAYBACK_ERROR, detailedMsg)
    }

    /*
     * Helper to translate between Player's and PlayerEvent.PlaybackState
     */
    private fun mapPlaybackState(playWhenReady: Boolean, playbackState: Int): PlayerEvent.PlaybackState {
        // playWhenReady=false always maps to PAUSED, even when the player is idle or ended. With
        // playWhenReady=true, READY maps to PLAYING, BUFFERING to BUFFERING, ENDED and IDLE to
        // STOPPED, and anything else to UNKNOWN.
        return if (playWhenReady && playbackState == Player.STATE_READY) {
            Logger.d(this, "PLAYING")
            // Reaching PLAYING counts as recovery, so the error counter restarts. getPlaybackState
            // goes through this method too, so polling it while playing also resets the counter.
            consecutiveErrors = 0
            PlayerEvent.PlaybackState.PLAYING
        } else if (playWhenReady) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    Logger.d(this, "BUFFERING")
                    PlayerEvent.PlaybackState.BUFFERING
                }

                Player.STATE_ENDED -> {
                    Logger.d(this, "ENDED")
                    PlayerEvent.PlaybackState.STOPPED
                }

                Player.STATE_IDLE -> {
                    Logger.d(this, "IDLE")
                    PlayerEvent.PlaybackState.STOPPED
                }

                else -> {
                    Logger.d(this, "UNKNOWN")
                    PlayerEvent.PlaybackState.UNKNOWN
                }
            }
        } else {
            Logger.d(this, "PAUSED")
            PlayerEvent.PlaybackState.PAUSED
        }
    }

    /**
     * The factory hands back the same ContentDataSource instance on every call, built for this one
     * URI. The result is never null despite the nullable return type.
     */
    private fun createContentSourceFactory(context: Context, fileUri: Uri): DataSource.Factory? {
        val dataSpec = DataSpec(fileUri)
        val contentDataSource = ContentDataSource(context, dataSpec)
        return DataSource.Factory { contentDataSource }
    }


    /**
     * Null when no application context is available. Callers then skip connectivity checks and
     * error reports.
     */
    private fun getContext(): Context? = AppContextProvider.getContext().get()

    /**
     * Returns null when the file cannot be opened. The URI init then reports a PLAYBACK_ERROR.
     */
    private fun createFileSourceFactory(fileUri: Uri): DataSource.Factory? {
        val dataSpec = DataSpec(fileUri)
        val fileDataSource = FileDataSource()
        try {
            // Opening it checks that the file can be read, and it is closed again. The factory then
            // always hands back this same instance, which the player opens itself.
            fileDataSource.open(dataSpec)
            fileDataSource.close()
        } catch (e: FileDataSource.FileDataSourceException) {
            Logger.e(this, e, "Error creating file datasource")
            return null
        }
        return DataSource.Factory { fileDataSource }
    }

    /**
     * Only CONNECTION_ERROR and PLAYBACK_ERROR produce an event. Every code, including the others,
     * clears the bearer.
     */
    private fun handleError(
        context: Context, errorType: ErrorCode, detailedMsg: String?
    ) {
        when (errorType) {
            ErrorCode.CONNECTION_ERROR ->
                reportConnectionError(context)

            ErrorCode.PLAYBACK_ERROR ->
                reportPlaybackError(context, detailedMsg)

            else -> {
                // do nothing
            }
        }
        // With the bearer gone, a later play() or restart() has nothing to replay until init is
        // called again.
        bearer = null
    }

    /*
     * Helper, determine if playback has ended.
     */
    private fun isEnded(playWhenReady: Boolean, playbackState: Int): Boolean {
        // An end reached while paused (playWhenReady false) does not count, so no COMPLETE event
        // is sent for it.
        return playWhenReady && playbackState == Player.STATE_ENDED
    }

    /*
     * Helper, determine if media is long.
     */
    private fun isLongVideo(): Boolean {
        // True only for a dynamic, seekable window whose duration exceeds 10 minutes (600,000 ms).
        // For example, a 900,000 ms live window returns true. C.TIME_UNSET, which is negative,
        // returns false.
        val thisPlayer = player
        if (thisPlayer != null && isDynamicWindow() && thisPlayer.isCurrentMediaItemSeekable) {
            val window: Timeline.Window = Timeline.Window()
            thisPlayer.currentTimeline.getWindow(thisPlayer.currentMediaItemIndex, window)
            val durationMs = window.durationMs
            return (durationMs > 10 * 60 * 1000) //10 minutes
        }
        return false
    }

    /*
    * Helper, determine if media is dynamic.
    */
    private fun isDynamicWindow(): Boolean {
        return try {
            // Returns false without a player. An IndexOutOfBoundsException from a timeline that
            // does not match the current index also yields false.
            player?.isCurrentMediaItemDynamic ?: false
        } catch (e: IndexOutOfBoundsException) {
            Logger.w(this, e, "Error when determining if window is dynamic")
            false
        }
    }

    private fun isSeekableWindow(): Boolean {
        return try {
            // Elvis binds tighter than &&, so a missing player gives false before isLongVideo is
            // evaluated. The result therefore also needs a dynamic window longer than 10 minutes.
            player?.isCurrentMediaItemSeekable ?: false && isLongVideo()
        } catch (e: IndexOutOfBoundsException) {
            Logger.w(this, e, "Error when determining if window is seekable")
            false
        }
    }

    // -------------------------------------------
    // Event Notification
    // -------------------------------------------

    private fun notifyPlayerInitialised(player: ExoPlayer) {
        // Called right after the controller has attached its own listeners, so init listeners can
        // add theirs to the same instance.
        for (listener in initListeners) {
            listener.onPlayerInitialised(player)
        }
    }

    private fun notifyPlayerReleased() {
        for (listener in initListeners) {
            listener.onPlayerReleased()
        }
    }

    // -------------------------------
    // Metadata Listener
    // -------------------------------

    private fun handleCommentMetadata(metaData: CommentFrame) {
        // Sends an ID3 comment frame's id, text, description and language as a METADATA event.
        Logger.d(this, "onHlsMetaData: $metaData")
        val data = Bundle()
        data.putString("metadata_comment_frame_id", metaData.id)
        data.putString("metadata_text", metaData.text)
        data.putString(
            "metadata_description", metaData.description
        )
        data.putString("metadata_language", metaData.language)
        data.putInt("metatdata_type", PlayerEvent.MetadataType.PLAIN_TEXT.ordinal)
        sendEvent(PlayerEvent.PlayerEventType.METADATA, PlayerEvent.PlaybackState.UNKNOWN, data)
    }

    // -------------------------------------------
    // Initialisation Listeners
    // -------------------------------------------

    fun addInitListener(listener: InitListener) {
        // Membership is checked with equals, so registering the same listener twice leaves a
        // single entry.
        if (initListeners.contains(listener)) {
            return
        }
        initListeners.add(listener)
    }

    fun addPlayerEventListener(listener: PlayerEventListener) {
        if (playerEventListeners.contains(listener)) {
            return
        }
        playerEventListeners.add(listener)
    }

    /**
     * Null without a player, unlike the other getters, which fall back to 0 or -1.
     */
    fun getAudioSessionId(): Int? = player?.audioSessionId

    /**
     * Percentage from 0 to 100, or 0 without a player.
     */
    fun getBufferProgress(): Int = player?.bufferedPercentage ?: 0

    /**
     * These three getters return -1 when no player exists.
     */
    fun getBufferedDurationMs(): Long = player?.totalBufferedDuration ?: -1

    fun getBufferedPositionMs(): Long = player?.bufferedPosition ?: -1

    fun getDurationMs(): Long = player?.duration ?: -1


    fun isHandlingAudioFocus(): Boolean = handleAudioFocus

    fun isHandlingRetries(): Boolean = handleRetries


    @JvmName("getPlaybackSpeed")
    fun getPlaybackSpeed(): Float {
        // 1.0 is the normal speed when there is no player.
        return player?.playbackParameters?.speed ?: 1.0f
    }

    fun getPlaybackState(): PlayerEvent.PlaybackState {
        // STOPPED when no player has been created yet. Otherwise it uses the same mapping as
        // player events, including that mapping's error-counter reset.
        return player?.let {
            mapPlaybackState(it.playWhenReady, it.playbackState)
        } ?: PlayerEvent.PlaybackState.STOPPED
    }

    fun getPositionMs(): Long {
        return player?.currentPosition ?: -1
    }

    /*
    get current volume
    @return the current volume of the player, between 0.0 and 1.0f
    */
    fun getVolume(): Float = player?.volume ?: 0f

    /**
     * Returns the wall-clock start of the current window in ms, or -1 when there is no player or
     * the timeline is empty.
     */
    fun getWindowStartTime(): Long {
        player?.let {
            if (it.currentTimeline.isEmpty()) {
                return -1
            }
            val window: Timeline.Window = Timeline.Window()
            it.currentTimeline.getWindow(it.currentMediaItemIndex, window)
            // When the window has no start time, the start is estimated as now minus the duration.
            // For example, now=1,000,000 and duration=300,000 give 700,000.
            return if (window.windowStartTimeMs == C.TIME_UNSET) System.currentTimeMillis() - window.durationMs else window.windowStartTimeMs
        }
        return -1
    }

    /**
     * Entry point for network streams; playWhenReady defaults to false here, while the URI
     * overload defaults to true.
     */
    fun init(
        bearer: StreamBearer,
        source: ServiceSource,
        service: PlayableService,
        initialPositionMs: Long,
        playWhenReady: Boolean = false
    ) {
        Logger.d(this, "init $bearer")
        Logger.i(this, "play when ready : $playWhenReady")

        // When offline, this sends STOPPED and a connection error, then returns before
        // resetPlayer. The existing player, bearer and source stay untouched. With no context, the
        // check is skipped.
        getContext()?.let { context ->
            if (!ConnectivityUtils.isConnected(context)) {
                sendEvent(PlayerEvent.PlayerEventType.PLAYBACK, PlayerEvent.PlaybackState.STOPPED, null)
                reportConnectionError(context)
                return
            }
        }

        // Must run before pendingSeekMs and the player are used below: it clears the pending seek
        // and builds the new player that the ads provider and prepare calls need.
        resetPlayer()

        if (initialPositionMs > 0) {
            this.pendingSeekMs = initialPositionMs
        }
        this.bearer = bearer
        this.source = source
        this.service = service

        Logger.d(this, "mediaURL " + bearer.mediaUrl)
        Logger.d(this, "mimeType: " + bearer.mimeType)
        // An invalid bearer is stored anyway, and then reported as a PLAYBACK_ERROR, which clears
        // it again.
        if (BearerValidator.isValid(bearer)) {

            // Each call builds a fresh client restricted to HTTP/1.1, with the configured
            // interceptors added as network interceptors in list order.
            val client = okHttpClient.newBuilder().protocols(mutableListOf(Protocol.HTTP_1_1)).apply {
                interceptors?.forEach {
                    addNetworkInterceptor(it)
                }
            }.build()

            // The user agent and headers are read at this moment, so changes from setPlayerConfig
            // apply from the next init.
            val dataSourceFactory = OkHttpDataSourceFactory(
                client, userAgent, headers
            )

            // Constant-bitrate seeking lets streams that have no seek index still be seeked, using
            // an estimate based on the bitrate.
            val extractorsFactory = DefaultExtractorsFactory()
                .setConstantBitrateSeekingEnabled(true)

            val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory)

            // Ads are wired only for the IMA type, and only when resetPlayer produced a player,
            // because the provider needs that player instance.
            if (adsLoaderProviderType == AdsLoaderType.IMA) {
                // Ad events from the provider go straight to the player event listeners, bypassing
                // sendEvent, so they are not stamped with this controller's source type.
                player?.let { player ->
                    mediaSourceFactory.setAdsLoaderProvider(AdsLoaderProvider(player) { event ->
                        playerEventListeners.forEach { playerEventListener ->
                            playerEventListener.playerEventReceived(event)
                        }
                    })

                    mediaSourceFactory.setAdViewProvider(AdViewProvider())
                }
            }

            Logger.d(this, "Supported media source types include : " + mediaSourceFactory.supportedTypes.joinToString(
                ", "
            ) { it.toString() })

            // A null mediaUrl gives a null media source, which is reported below as a playback
            // error.
            val mediaSource = bearer.mediaUrl?.let { mediaUrl ->
                val extras = bearer.extras
                // The ad tag is an optional String in the bearer's extras under "ad_tag_url";
                // without it the item carries no ads configuration.
                val adTagUrl = extras?.get("ad_tag_url") as String?

                val mediaItem =
                    MediaItem.Builder().apply {
                        setUri(Uri.parse(mediaUrl))
                        setMimeType(MimeTypeUtils.toMimeType(bearer.mimeType))
                        if (adTagUrl != null) {
                            setAdsConfiguration(
                                MediaItem.AdsConfiguration.Builder(
                                    Uri.parse(adTagUrl)
                                )
                                    .build()
                            )
                        }

                    }.build()

                mediaSourceFactory.createMediaSource(mediaItem)

            }


            // playWhenReady is set before preparing, so playback starts as soon as the player
            // first becomes ready.
            if (mediaSource != null) {
                player?.setPlayWhenReady(playWhenReady)
                player?.setMediaSource(mediaSource)
                player?.prepare()
            } else {
                Logger.e(this, "Media URL cannot be null")
                getContext()?.let { context ->
                    handleError(context, ErrorCode.PLAYBACK_ERROR, null)
                }
            }

        } else {
            Logger.e(this, "Invalid Source")
            getContext()?.let { context ->
                handleError(context, ErrorCode.PLAYBACK_ERROR, null)
            }

        }
    }

    /**
     * Does nothing when no context is available, leaving the previous player reference in place.
     */
    fun initPlayer() {
        AppContextProvider.getContext().get()?.let { context ->
            val trackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector = DefaultTrackSelector(context, trackSelectionFactory)

            val renderersFactory = DefaultRenderersFactory(context);
            // Mode ON allows extension renderers, placed after the built-in renderers of the same
            // type.
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)

            player = ExoPlayer.Builder(
                context, renderersFactory
            )
                .setTrackSelector(trackSelector)
                .setLoadControl(DefaultLoadControl())
                .build()

           // With handleAudioFocus, ExoPlayer requests and reacts to audio focus itself.
           player?.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.CONTENT_TYPE_MUSIC)
                    .build(),
                handleAudioFocus
            )

            // Registering for both player and analytics callbacks is what routes state changes,
            // errors, metadata and audio-session changes back into this controller.
            player?.let {
                it.addListener(this)
                it.addAnalyticsListener(this)
                notifyPlayerInitialised(it)
            }
        }
    }

    // ------------------------

    override fun onAudioSessionIdChanged(eventTime: EventTime, audioSessionId: Int) {
        // Lets listeners attach audio effects or visualisers to the new session id.
        val data = Bundle()
        data.putInt("audio_session_id", audioSessionId)
        sendEvent(PlayerEvent.PlayerEventType.NEW_AUDIO_SESSION_ID, PlayerEvent.PlaybackState.UNKNOWN, data)
    }

    /**
     * Each recognised entry produces its own METADATA event; entries of other types are ignored.
     */
    override fun onMetadata(metaData: Metadata) {
        Logger.d(this, "onMetadata : $metaData")
        for (i in 0 until metaData.length()) {
            when (val entry = metaData[i]) {
                is TextInformationFrame -> handleUserTextMetadata(entry)
                is CommentFrame -> handleCommentMetadata(entry)
                is IcyInfo -> handleIcyMetadata(entry)
            }
        }
    }

    // -------------------------------

    // Overrides Player.Listener.
    override fun onPlayerError(error: PlaybackException) {
        // Nothing happens when there is no context. When connected, only ExoPlaybackException is
        // handled; other PlaybackException types are logged and otherwise ignored.
        Logger.e(this, "onPlayerError() " + error.message)
        getContext()?.let { context ->
            if (ConnectivityUtils.isConnected(context)) {
                if (error is ExoPlaybackException) {
                    // getSourceException throws IllegalStateException for non-source errors. The
                    // substitute exception then falls through to the report branch with its
                    // generic message.
                    val sourceException = try {
                        error.sourceException
                    } catch (t : Exception) {
                        Exception("Unknown source exception")
                    }
                    // With a limit of 2: the first matching error restarts (count 1), the second
                    // restarts (count 2), and the third is reported with the counter reset to 0. A
                    // PLAYING state in between resets the count.
                    if ((sourceException is BehindLiveWindowException || (sourceException is HttpDataSource.InvalidResponseCodeException)) && consecutiveErrors < BEHIND_WINDOW_EXCEPTION_MAX_RETRY) {
                        Logger.d(context, sourceException, "BehindLiveWindowException or InvalidResponseCodeException - will restart stream")
                        consecutiveErrors++
                        restart()
                    } else {
                        consecutiveErrors = 0
                        handleError(context, ErrorCode.PLAYBACK_ERROR, sourceException.message)
                    }
                }
            } else {
                // Offline errors are reported as connection errors, whatever the exception type.
                handleError(context, ErrorCode.CONNECTION_ERROR, null)
            }
        }
    }

    // Overrides Player.Listener.
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Runs on every state or playWhenReady change, so it is where pause and seek capability,
        // idle connection loss, completion and the deferred seek are all handled.
        Logger.d(this, "onPlayerStateChanged ($playWhenReady, $playbackState)")

        // For IP sources, pause and seek are both allowed only for a dynamic, seekable window
        // longer than 10 minutes; other source types keep the flags they were given.
        if (source.sourceType == SourceType.IP) {
            val windowDynamic = isDynamicWindow()
            val windowSeekable = isSeekableWindow()
            val pausable = (windowDynamic && windowSeekable)
            source.canPause = pausable
            source.canSeek = pausable
        }

        // A stream that goes idle while offline is reported as a connection error and loses its
        // bearer. The playback event below is still sent.
        getContext()?.let { context ->
            //streaming source only
             if (playbackState == Player.STATE_IDLE && bearer is StreamBearer && !ConnectivityUtils.isConnected(context)) {
                handleError(context, ErrorCode.CONNECTION_ERROR, null)
            }
        }

        val mappedPlaybackState = mapPlaybackState(playWhenReady, playbackState)

        sendPlaybackEvent(mappedPlaybackState, null)

        // COMPLETE follows the STOPPED playback event for the same change.
        if (isEnded(playWhenReady, playbackState)) {
            sendEvent(PlayerEvent.PlayerEventType.COMPLETE, PlayerEvent.PlaybackState.UNKNOWN, null)
        }

        // restore the pending playback position once the player is ready
        if (playbackState == Player.STATE_READY) {
            // The pending seek is cleared right after use, so the BUFFERING and READY states
            // caused by the seek itself do not repeat it.
            if (pendingSeekMs > 0) {
                seekTo(pendingSeekMs)
                pendingSeekMs = -1L
            }
        }

    }

    /**
     * Depends on source.canPause, which is computed only for IP sources in onPlayerStateChanged;
     * other sources use the flag they were given.
     */
    fun pause() {
        Logger.d(this, "pause")
        if (source.canPause) {
            player?.setPlayWhenReady(false)
        } else {
            Logger.d(this, "content is not seekable or window is not large enough, stop instead.")
            // stop() also clears the bearer, so a later play() that finds the player idle has
            // nothing to restart.
            stop()
        }
    }

    /**
     * An ended or idle player cannot simply resume, so the whole bearer is reloaded through
     * restart(); any other state just resumes.
     */
    fun play() {
        Logger.d(this, "play")

        if (player?.playbackState == Player.STATE_ENDED || player?.playbackState == Player.STATE_IDLE) {
            restart()
        } else {
            player?.setPlayWhenReady(true)
        }
    }

    /**
     * Removal uses equals; an unknown listener is ignored.
     */
    fun removeInitListener(listener: InitListener) {
        initListeners.remove(listener)
    }

    fun removePlayerEventListener(listener: PlayerEventListener) {
        playerEventListeners.remove(listener)
    }

    /**
     * @param playbackPositionInMs position expressed in milliseconds.
     */
    fun seekTo(playbackPositionInMs: Long) {
        // The position is passed to ExoPlayer unchecked; without a player the call does nothing.
        Logger.d(this, "seekTo $playbackPositionInMs")
        player?.seekTo(playbackPositionInMs)
    }

    /**
     * Muting only sets the volume to 0 when a non-negative volume has been saved, so without a
     * player nothing changes.
     */
    fun setMute(mute: Boolean) {
        Logger.d(this, "setMute $mute")
        if (mute) {
            // Saves -1 when there is no player, and then unmuting leaves the volume unchanged. A
            // player already at 0, as after a first mute, keeps the volume saved before.
            if (player?.volume != 0f) savedVolume = player?.volume ?: -1.0f
            if (savedVolume >= 0.0f) {
                player?.setVolume(0f)
            }
        } else {
            // For example, volume 0.8, then mute, then mute again, then unmute restores 0.8,
            // because the second mute finds the volume already at 0 and keeps the saved 0.8.
            if (savedVolume >= 0.0f) {
                player?.setVolume(savedVolume)
            }
        }
    }

    /**
     * Speeds of zero or below are raised to 0.1, and the current pitch is kept, so only the speed
     * changes.
     */
    fun setPlaybackSpeed(speed: Float) {
        Logger.d(this, "setPlaybackSpeed : $speed")
        val correctedSpeed =
            if (speed <= 0) {
                Logger.w(
                    this,
                    "speed $speed, is too low for exoplayer, increasing to 0.1}"
                )
                0.1f
            } else {
                speed
            }

        player?.let {
            val playbackParameters = it.playbackParameters
            // Without existing parameters, the speed-only constructor uses default pitch.
            val newPlaybackParameters = if (playbackParameters == null) {
                PlaybackParameters(correctedSpeed)
            } else {
                PlaybackParameters(correctedSpeed, playbackParameters.pitch)
            }
            it.setPlaybackParameters(newPlaybackParameters)
        }
    }

    /**
     * Only stores values; they take effect when the next init or initPlayer reads them.
     * retryPolicy keeps the retry values it was built with.
     */
    fun setPlayerConfig(
        handleRetries: Boolean = true,
        retryDelayMs: Long = 1000, // 1 seconds
        maxRetryCount: Int = 3,
        handleAudioFocus: Boolean = true,
        userAgent: String? = System.getProperty("http.agent"),
        headers: Map<String, String> = HashMap(),
        adsLoaderProviderType: AdsLoaderType?,
        interceptors: List<Interceptor>?
    ) {
        this.handleRetries = handleRetries
        this.retryDelayMs = retryDelayMs
        this.maxRetryCount = maxRetryCount
        this.handleAudioFocus = handleAudioFocus
        this.userAgent = userAgent
        this.headers = headers
        this.adsLoaderProviderType = adsLoaderProviderType
        this.interceptors = interceptors
    }

    /*
    set the speaker volume
    @param volume a value from 0.0 to 1.0 indicating the ratio by which the audio is multiplied by before mixing.
     */
    fun setVolume(volume: Float) {
        Logger.d(this, "setVolume $volume")
        // Stored as the unmute target as well, so an explicit volume of 0 makes a later unmute
        // restore 0.
        savedVolume = volume
        player?.setVolume(volume)
    }

    /**
     * Stops the player without releasing it; the source is kept, but the bearer and service are
     * reset.
     */
    fun stop() {
        Logger.d(this, "stop")
        player?.stop()
        bearer = null
        service = SearchableItem()
    }

    /**
     * Entry point for local files and content URIs. Unlike the stream overload, it makes no
     * connectivity check, and the given context is used only to build a content data source.
     */
    fun init(
        context: Context?, bearer: UriBearer, source: ServiceSource, service: PlayableService,
        initialPositionMs: Long, playWhenReady: Boolean = true
    ) {
        Logger.d(this, "init $bearer")
        Logger.i(this, "play when ready : $playWhenReady")

        // Runs before validation, so even an invalid bearer tears down the current player and
        // replaces it with a fresh one.
        resetPlayer()

        if (initialPositionMs > 0) {
            this.pendingSeekMs = initialPositionMs
        }
        this.bearer = bearer
        this.source = source
        this.service = service

        Logger.d(this, "mediaURI " + bearer.mediaUri)
        Logger.d(this, "mimeType: " + bearer.mimeType)

        val fileUri = bearer.mediaUri
        // A missing URI or invalid bearer is reported as a PLAYBACK_ERROR, which also clears the
        // bearer just stored.
        if (fileUri == null || !BearerValidator.isValid(bearer)) {
            Logger.e(this, "Invalid Source")
            getContext()?.let { context ->
                handleError(context, ErrorCode.PLAYBACK_ERROR, null)
            }
            return
        } else {
            var contentSource: DataSource.Factory? = null
            // Raw files are checked first; content URIs need a non-null context. A bearer that is
            // neither leaves contentSource null.
            if (BearerValidator.isRawFile(bearer)) {
                contentSource = createFileSourceFactory(fileUri)
            } else if (BearerValidator.isContentFile(bearer) && context != null) {
                contentSource = createContentSourceFactory(context, fileUri)
            }
            if (contentSource == null) {
                Logger.e(this, "Datasource could not be created")
                getContext()?.let { context ->
                    handleError(
                        context, ErrorCode.PLAYBACK_ERROR, null
                    )
                }
            } else {
                val extractorsFactory = DefaultExtractorsFactory()
                    .setConstantBitrateSeekingEnabled(true)

                // Progressive only: the file or content stream is read as a single container, with
                // no adaptive formats.
                var mediaSourceFactory = ProgressiveMediaSource.Factory(contentSource, extractorsFactory)

                // The fixed-count, fixed-delay policy replaces the default load error handling
                // only when retries are enabled.
                if (isHandlingRetries()) {
                    mediaSourceFactory = mediaSourceFactory.setLoadErrorHandlingPolicy(retryPolicy)
                }

                val mediaSource = bearer.mediaUri?.let { mediaUri ->
                    val mediaItem =
                        MediaItem.Builder().setUri(mediaUri).setMimeType(MimeTypeUtils.toMimeType(bearer.mimeType))
                            .build()
                    mediaSourceFactory.createMediaSource(
                        mediaItem
                    )
                }

                // Same order as the stream path: playWhenReady is set, then the source, then
                // prepare.
                if (mediaSource != null) {
                    player?.setPlayWhenReady(playWhenReady)
                    player?.setMediaSource(mediaSource)
                    player?.prepare()
                    player?.bufferedPosition
                } else {
                    Logger.e(this, "Media URI cannot be null")
                    getContext()?.let { context ->
                        handleError(context, ErrorCode.PLAYBACK_ERROR, null)
                    }
                }
            }
        }
    }
}
