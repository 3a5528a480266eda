/*
 * Plays a stream on a Cast receiver through the Play Services Cast framework and exposes it behind
 * the shared BasePlayer interface. Construction gets the shared CastContext, registers this object
 * as the session listener and attaches the RemoteMediaClient callback to any current session.
 * Session start, resume and end callbacks then set castSession and applicationConnected and notify
 * the listeners. Commands act only while castSession is set, and each one is posted to the main
 * looper when called from another thread. Getters that read remote state run that read on the main
 * looper and block the caller on a CountDownLatch until it has run.
 */
package cast

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.images.WebImage
import app.datasource.AppContextProvider
import logging.Logger
import player.BasePlayer
import playback.PlayableService
import playback.PlayerEvent
import playback.PlayerEvent.PlaybackState
import playback.PlayerEvent.PlayerEventType
import playback.PlayerEventListener
import playback.SourceType
import playback.ServiceSource
import playback.StreamBearer
import java.util.UUID
import java.util.concurrent.CountDownLatch
import org.json.JSONException

/**
 * The class implements SessionManagerListener, so the instance that init registers receives its
 * own session lifecycle callbacks. config.castApplicationId supplies both the receiver application
 * id and the route category.
 */
class CastPlayer(override var config: CastConfig = CastConfig.getDefaultConfig()) :
    BasePlayer<CastConfig, StreamBearer>(), SessionManagerListener<CastSession> {

    /**
     * Holds whatever the last play(...) call stored; stop() resets it to null.
     */
    override val bearer: StreamBearer?
        get() = privateBearer
    override val audioSessionId: Int?
        get() = null
    /**
     * No buffering data is read from the receiver, so these getters report fixed values: 0 for
     * progress and -1 for the buffered duration and position.
     */
    override val bufferProgress: Int
        get() = 0
    override val bufferedDurationMs: Long
        get() = -1L
    override val bufferedPositionMs: Long
        get() = -1L
    /**
     * Off the main thread, fetchDuration is posted and the caller waits on the latch, then reads
     * the durationValue that fetchDuration wrote. On the main thread the value is read directly.
     * The result is -1 when there is no client or no media session.
     */
    override val durationMs: Long
        get() {
            return if (Looper.getMainLooper() != Looper.myLooper()) {
                val updated = CountDownLatch(1)
                durationHandler.post {
                    fetchDuration()
                    updated.countDown()
                }
                // Blocks the caller until the main looper has run the posted block, so
                // durationValue is current when it is read on the next line.
                updated.await()
                durationValue
            } else {
                fetchDuration()
            }
        }
    /**
     * The getter refreshes playbackSpeedValue from the receiver's media status and falls back to 1
     * when no status is available.
     */
    override var playbackSpeed: Float
        get() {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                val updated = CountDownLatch(1)
                speedHandler.post {
                    fetchPlaybackRate()
                    updated.countDown()
                }
                updated.await()
            } else {
                fetchPlaybackRate()
            }
            return playbackSpeedValue
        }
        set(speed) {
            if (!isSessionActive()) {
                return
            }
            Logger.d(this, "setPlaybackSpeed : " + speed)
            // Only the rate sent to the receiver is clamped to the 0.5 to 2.0 range. For example,
            // 3.0 is sent as 2.0 and 0.25 is sent as 0.5.
            var safeSpeed = speed.toDouble()
            if (safeSpeed < 0.5) {
                Logger.w(this, "speed $speed, is too low for chromecast, increasing to 0.5")
                safeSpeed = 0.5
            } else if (safeSpeed > 2.0) {
                Logger.w(this, "speed $speed, is too high for chromecast, reducing to 2.0")
                safeSpeed = 2.0
            }
            playbackSpeedValue = speed
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Handler(Looper.getMainLooper()).post { remoteMediaClient?.setPlaybackRate(safeSpeed) }
            } else {
                remoteMediaClient?.setPlaybackRate(safeSpeed)
            }
        }
    /**
     * Reports STOPPED when there is no cast session. Otherwise it maps the receiver's player state
     * through toPlaybackState, waiting for the main looper when called from another thread.
     */
    override val playbackState: PlaybackState
        get() {
            var cachedState = PlaybackState.STOPPED
            if (!isSessionActive()) {
                return cachedState
            }
            if (Looper.getMainLooper() != Looper.myLooper()) {
                val updated = CountDownLatch(1)
                Handler(Looper.getMainLooper()).post { cachedState = updatePlaybackStateOnMainThread(); updated.countDown() }
                updated.await()
            } else {
                cachedState = updatePlaybackStateOnMainThread()
            }
            return cachedState
        }
    /**
     * Works the same way as durationMs, but through approximatePosition. It gives -1 when the
     * client has no media session.
     */
    override val positionMs: Long
        get() {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                val updated = CountDownLatch(1)
                positionHandler.post {
                    fetchPosition()
                    updated.countDown()
                }
                updated.await()
                return approximatePosition
            } else {
                return fetchPosition()
            }
        }
    /**
     * Returns exactly one category, built from the configured receiver application id, which
     * selects the routes that can run that receiver.
     */
    override val routeControlCategories: Collection<String>
        get() {
            val categories: MutableList<String> = ArrayList()
            categories.add(CastMediaControlIntent.categoryForCast(config.castApplicationId))
            return categories
        }
    override val startTimeMs: Long
        get() = -1
    /**
     * The getter always reports 0 and the setter ignores its value; muting goes through setMute
     * instead.
     */
    override var volume: Float
        get() {
            // Volume control is not supported for cast playback
            return 0f
        }
        set(value) {
        }
    /**
     * Together with isConnected, a non-null value here is what allows a foreign-media status
     * update to end the session.
     */
    private var privateBearer: StreamBearer? = null

    override fun onSessionEnded(session: CastSession, error: Int) {}
    override fun onSessionResuming(session: CastSession, sessionId: String) {}
    override fun onSessionSuspended(session: CastSession, reason: Int) {}
    /**
     * attachSession registers this callback on the session's RemoteMediaClient. On each status
     * update it reads the new state, decides whether the loaded media belongs to this player, and
     * forwards events to the listeners.
     */
    private val remoteCallback: RemoteMediaClient.Callback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            super.onStatusUpdated()
            val newState = playbackState
            remoteMediaClient?.let {
                // This is true when media is loaded whose custom data lacks this instance's GUID
                // or carries a different one.
                val isForeignMedia: Boolean = isMediaFromOtherSession(it.mediaInfo)
                try {
                    // Another sender has replaced this player's media and no load of our own is
                    // pending. The session is ended with false, which leaves the receiver
                    // application running for the other sender.
                    if (isForeignMedia && !castHijacked) {
                        Logger.d(it, "CHROMECAST_HIJACK")
                        if (isConnected && privateBearer != null) {
                            castContext?.sessionManager?.endCurrentSession(false)
                        }
                    } else {
                        // This is the normal path for this player's own media: the state is
                        // forwarded, and completion is checked against the previous state.
                        if (!castHijacked) {
                            Logger.d(it, newState.name)
                            notifyPlaybackEvent(newState)
                            // Check if we have connected then "completed" playback
                            if (lastPlaybackState === PlaybackState.PLAYING
                                && newState === PlaybackState.STOPPED
                            ) {
                                // A PLAYING to STOPPED transition counts as COMPLETE only when the
                                // receiver gives the finished idle reason. A stop or an error
                                // leaves the receiver idle for a different reason, so no COMPLETE
                                // event is sent for those.
                                if (remoteMediaClient != null && remoteMediaClient?.idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                                    notifyPlayerEvent(PlayerEventType.COMPLETE)
                                }
                            }
                        } else {
                            // play(...) sets castHijacked to true when it loads over an existing
                            // client. As soon as a status update shows this player's GUID,
                            // isForeignMedia is false and the flag clears, so later updates take
                            // the normal branch.
                            castHijacked = isForeignMedia
                            Logger.d(it, newState.name)
                            notifyPlaybackEvent(newState)
                        }
                    }
                } catch (e: Exception) {
                    Logger.e(it, e)
                }
            }
            // The state is stored even when there is no client, so the next update compares
            // against the most recent state read.
            lastPlaybackState = newState
        }
    }

    /**
     * Like seekTo, setMute, stop and play, this does nothing without a cast session. Otherwise it
     * runs the client call on the main looper, posting it when called from another thread.
     */
    override fun pause() {
        if (!isSessionActive()) {
            return
        }
        Logger.d(this, "pause")
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler(Looper.getMainLooper()).post { remoteMediaClient?.pause() }
        } else {
            remoteMediaClient?.pause()
        }
    }

    override fun removePlayerEventListener(listener: PlayerEventListener) {
        playerEventListeners.remove(listener)
    }

    /**
     * The position in milliseconds goes to the receiver unchanged, wrapped in MediaSeekOptions.
     */
    override fun seekTo(positionMs: Long) {
        if (!isSessionActive()) {
            return
        }
        Logger.d(this, "seekTo($positionMs)")
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler(Looper.getMainLooper()).post {
                remoteMediaClient?.seek(
                    MediaSeekOptions.Builder().setPosition(positionMs).build()
                )
            }
        } else {
            remoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(positionMs).build())
        }
    }

    override fun setMediaRouteSelector(mediaRouteSelector: MediaRouteSelector) {
        routeSelector = mediaRouteSelector
    }

    override fun setMute(mute: Boolean) {
        if (!isSessionActive()) {
            return
        }
        Logger.d(this, "setMute($mute)")
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler(
                Looper.getMainLooper()
            ).post { remoteMediaClient?.setStreamMute(mute) }
        } else {
            remoteMediaClient?.setStreamMute(mute)
        }
    }

    /**
     * Clearing the bearer and the service means a later play() with no arguments has nothing to
     * reload. playInternal needs the bearer, the source and the service all to be non-null. The
     * source and playPositionMs are kept.
     */
    override fun stop() {
        if (!isSessionActive()) {
            return
        }
        Logger.d(this, "stop")
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler(Looper.getMainLooper()).post { remoteMediaClient?.stop() }
        } else {
            remoteMediaClient?.stop()
        }
        privateBearer = null
        playbackSpeedValue = 1f
        playbackService = null
    }

    /**
     * An ending session, a failed resume and a failed start all go through onSessionEnd.
     */
    override fun onSessionEnding(session: CastSession) {
        onSessionEnd()
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        onSessionEnd()
    }

    /**
     * A resumed session and a newly started session are handled alike by onSessionReady.
     */
    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        onSessionReady(session)
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        onSessionEnd()
    }

    override fun onSessionStarting(session: CastSession) {}
    override fun onSessionStarted(session: CastSession, sessionId: String) {
        onSessionReady(session)
    }

    /**
     * When the receiver reports STOPPED, playInternal reloads the last media at playPositionMs; in
     * any other state it simply resumes playback.
     */
    override fun play() {
        if (!isSessionActive()) {
            return
        }
        Logger.d(this, "play")
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler(Looper.getMainLooper()).post { playInternal() }
        } else {
            playInternal()
        }
    }

    /**
     * Sets up the Cast button inside the given menu item; nothing happens when no application
     * context is available.
     */
    fun addMediaRouterButton(menu: Menu, menuResourceId: Int) {
        resolveContext()?.let {
            CastButtonFactory.setUpMediaRouteButton(
                it,
                menu, menuResourceId
            )
        }
    }

    /**
     * Both fields are needed. A session found in init sets castSession but not
     * applicationConnected, so isConnected stays false until a start or resume callback arrives.
     */
    override val isConnected: Boolean
        get() = castSession != null && applicationConnected
    override val isHandlingAudioFocus: Boolean
        get() = true
    override val isHandlingRetries: Boolean
        get() = config.handleRetries
    private var routeSelector: MediaRouteSelector? = null
    private var castSession: CastSession? = null
    private var castContext: CastContext? = null
    private var remoteMediaClient: RemoteMediaClient? = null
    private var source: ServiceSource? = null
    private var playbackService: PlayableService? = null
    private var applicationConnected = false
    /**
     * A random value per instance. play(...) stamps it into the media's custom data, and
     * isMediaFromOtherSession compares against it.
     */
    private val sessionGuid: String = UUID.randomUUID().toString()
    private var castHijacked = false
    /**
     * Starts as UNKNOWN, so the first status update can never count as a completion.
     */
    private var lastPlaybackState: PlaybackState? = PlaybackState.UNKNOWN
    private var playbackSpeedValue = 1f
    private val playerEventListeners: MutableList<PlayerEventListener> = ArrayList()
    /**
     * Both caches hold -1 until the first fetch, and they are written only by fetchPosition and
     * fetchDuration.
     */
    private var approximatePosition: Long = -1
    private var durationValue: Long = -1
    private var playPositionMs: Long = -1 // start position reused when playback is restarted
    /**
     * Each blocking getter posts to its own handler, and all three handlers run on the main
     * looper.
     */
    private val positionHandler = MainHandler(Looper.getMainLooper())
    private val durationHandler = MainHandler(Looper.getMainLooper())
    private val speedHandler = MainHandler(Looper.getMainLooper())

    override fun addMediaRouterButton(mediaRouterButton: MediaRouteButton) {
        Logger.d(this, "addMediaRouterButton")
        resolveContext()?.let { CastButtonFactory.setUpMediaRouteButton(it, mediaRouterButton) }
    }

    /**
     * Duplicate registrations are ignored, so each listener receives each event only once.
     */
    override fun addPlayerEventListener(listener: PlayerEventListener) {
        if (playerEventListeners.contains(listener)) {
            return
        }
        playerEventListeners.add(listener)
    }

    /**
     * Removes the listeners, the session listener registration and the remote callback.
     * castSession and castContext remain set.
     */
    override fun cleanUp() {
        playerEventListeners.clear()
        castContext?.sessionManager?.removeSessionManagerListener(this, CastSession::class.java)
        detachCallback()
    }

    /**
     * Passing true also stops the receiver application. The session end then reaches
     * onSessionEnding, which clears the connection state.
     */
    override fun disconnect() {
        Logger.i(this, "disconnect()")
        castContext?.sessionManager?.endCurrentSession(true)
    }

    /**
     * Stores the bearer, source and service so that playInternal can reload the media later. A
     * positionMs of -1 leaves the previously remembered restart position in place.
     */
    override fun play(bearer: StreamBearer, source: ServiceSource, service: PlayableService, positionMs: Long) {
        Logger.d(this, "play $bearer")
        if (positionMs > -1) playPositionMs = positionMs
        privateBearer = bearer
        this.source = source
        playbackService = service
        val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
        // A null title or description is sent as an empty string.
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, playbackService!!.title ?: "")
        mediaMetadata.putString(MediaMetadata.KEY_ARTIST, playbackService!!.description ?: "")
        playbackService!!.imageUrl?.let { mediaMetadata.addImage(WebImage(Uri.parse(it))) }
        val customJSONData = playbackService!!.additionalMetaData
        // The GUID is written into the JSON object that additionalMetaData returned. That object
        // is then used as custom data for both the MediaInfo and the load options.
        customJSONData.put(KEY_SESSION_GUID, sessionGuid)
        val mediaInfo = MediaInfo.Builder(privateBearer!!.mediaUrl ?: "")
            .setContentType(privateBearer!!.mimeType ?: "")
            // Services with a known duration are treated as buffered streams, others as live
            .setStreamType(if (playbackService!!.duration != null) MediaInfo.STREAM_TYPE_BUFFERED else MediaInfo.STREAM_TYPE_LIVE)
            .setCustomData(customJSONData)
            .setMetadata(mediaMetadata)
            .setHlsSegmentFormat(
                bearer.extras?.get(HlsConfig.EXTRA_CC_HLS_SEGMENT_FORMAT) as String? ?: HlsConfig.AAC
            )
            .build()
        // Autoplay makes the receiver start playing as soon as loading finishes, from positionMs.
        val loadOptions = MediaLoadOptions.Builder()
            .setCustomData(customJSONData)
            .setPlayPosition(positionMs)
            .setAutoplay(true)
            .build()

        // Media loaded by this session over an existing client is not treated as a hijack
        if (remoteMediaClient != null && !isMediaFromOtherSession(mediaInfo)) {
            castHijacked = true
        }
        // Listeners are told BUFFERING before the load is even issued, whether or not a client
        // exists.
        notifyPlaybackEvent(PlaybackState.BUFFERING)
        // load and play are posted in a single block, so they reach the client in that order.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler(Looper.getMainLooper()).post {
                remoteMediaClient?.load(mediaInfo, loadOptions)
                remoteMediaClient?.play()
            }
        } else {
            remoteMediaClient?.load(mediaInfo, loadOptions)
            remoteMediaClient?.play()
        }
    }

    /**
     * May return null. In that case init skips all Cast setup and neither button is configured.
     */
    private fun resolveContext(): Context? {
        return AppContextProvider.getContext().get()
    }

    /**
     * The callback is removed from the previous client first, so only the current client reports
     * status. The speed cache is reset to 1 for the new client.
     */
    private fun attachSession(castSession: CastSession?) {
        if (castSession == null) return
        detachCallback()
        remoteMediaClient = castSession.remoteMediaClient
        remoteMediaClient?.registerCallback(remoteCallback)
        playbackSpeedValue = 1f
    }

    private fun detachCallback() {
        if (remoteMediaClient == null) return
        remoteMediaClient?.unregisterCallback(remoteCallback)
    }

    /**
     * The result is stored in a field so that a caller on another thread can read it once the
     * latch has released.
     */
    private fun fetchDuration(): Long {
        durationValue =
            if (remoteMediaClient != null && remoteMediaClient!!.hasMediaSession()) remoteMediaClient!!.streamDuration else -1
        return durationValue
    }

    private fun fetchPosition(): Long {
        approximatePosition = if (remoteMediaClient != null && remoteMediaClient!!.hasMediaSession())
            remoteMediaClient!!.approximateStreamPosition else -1
        return approximatePosition
    }

    private fun fetchPlaybackRate() {
        playbackSpeedValue = remoteMediaClient?.mediaStatus?.playbackRate?.toFloat() ?: 1f
    }

    /**
     * Builds one event tagged as an IP source and delivers it to each listener in registration
     * order, on the calling thread.
     */
    private fun notifyPlayerEvent(
        eventType: PlayerEventType = PlayerEventType.UNKNOWN,
        state: PlaybackState? = PlaybackState.UNKNOWN,
        bundle: Bundle? = null
    ) {
        val event =
            PlayerEvent(this, eventType, state, playerSource = SourceType.IP, extras = bundle)
        for (listener in playerEventListeners) {
            listener.playerEventReceived(event)
        }
    }

    private fun notifyPlaybackEvent(state: PlaybackState, bundle: Bundle? = null) {
        notifyPlayerEvent(PlayerEventType.PLAYBACK, state, bundle)
    }

    /**
     * Idle, unknown and any other receiver states all map to STOPPED. For example, a receiver that
     * has finished a track reports idle, so this returns STOPPED.
     */
    private fun toPlaybackState(playerState: Int): PlaybackState {
        return when (playerState) {
            MediaStatus.PLAYER_STATE_PLAYING -> PlaybackState.PLAYING
            MediaStatus.PLAYER_STATE_PAUSED -> PlaybackState.PAUSED
            MediaStatus.PLAYER_STATE_BUFFERING -> PlaybackState.BUFFERING
            else -> PlaybackState.STOPPED
        }
    }

    /**
     * The caller must already be on the main looper; the playbackState getter ensures this before
     * calling.
     */
    private fun updatePlaybackStateOnMainThread(): PlaybackState {
        var cachedState = PlaybackState.STOPPED
        if (remoteMediaClient != null) {
            cachedState = toPlaybackState(remoteMediaClient!!.playerState)
        }
        return cachedState
    }

    /**
     * Checks only for a session. A session adopted in init counts as active even though
     * applicationConnected is still false.
     */
    private fun isSessionActive(): Boolean {
        return castSession != null
    }

    /**
     * Returns false for null media, for a matching GUID and for unreadable custom data. Returns
     * true when customData is missing, the key is absent or the GUID differs.
     */
    private fun isMediaFromOtherSession(mediaInfo: MediaInfo?): Boolean {
        // Check if media being played on the Chromecast is from this session
        if (mediaInfo != null) {
            val customJSONData = mediaInfo.customData
            if (customJSONData != null && customJSONData.has(KEY_SESSION_GUID)) {
                try {
                    if (customJSONData.getString(KEY_SESSION_GUID) == sessionGuid) {
                        return false
                    }
                } catch (e: JSONException) {
                    Logger.e(this, e)
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Attaching the client here means its status updates start arriving before listeners hear
     * CAST_DEVICE_CONNECTED.
     */
    private fun onSessionReady(session: CastSession) {
        Logger.i(this, "onApplicationConnected")
        castSession = session
        applicationConnected = true
        attachSession(castSession)
        notifyPlayerEvent(PlayerEventType.CAST_DEVICE_CONNECTED)
    }

    /**
     * Listeners get STOPPED and then CAST_DEVICE_DISCONNECTED while castSession is still set.
     * Clearing it last turns every later command into a no-op.
     */
    private fun onSessionEnd() {
        Logger.i(this, "onApplicationDisconnected")
        applicationConnected = false
        notifyPlaybackEvent(PlaybackState.STOPPED)
        notifyPlayerEvent(PlayerEventType.CAST_DEVICE_DISCONNECTED)
        castSession = null
    }

    /**
     * This reads playbackState while already on the main looper, so it does not block.
     */
    private fun playInternal() {
        if (playbackState === PlaybackState.STOPPED) {
            val service = playbackService
            val serviceSource = source
            val currentBearer = privateBearer
            if (currentBearer != null && serviceSource != null && service != null) {
                play(
                    currentBearer,
                    serviceSource,
                    service,
                    playPositionMs
                )
            }
        } else {
            remoteMediaClient?.play()
        }
    }

    private inner class MainHandler(mainLooper: Looper) : Handler(mainLooper)

    companion object {
        /**
         * This is the key in the media custom data under which sessionGuid is stored and later
         * looked up.
         */
        const val KEY_SESSION_GUID = "session_guid"
    }

    /**
     * When Play Services is missing or no context exists, castContext stays null. Every
     * sessionManager call is then skipped and castSession stays null, so all commands do nothing.
     */
    init {
        val context = resolveContext()
        if (context != null) {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                Logger.w(this, "This device does not have the required Google Play Services to enabled casting")
            } else {
                castContext = CastContext.getSharedInstance(context)
                // Adopts a session that is already running, so a player created mid-session can
                // send commands to it straight away.
                castSession = castContext?.sessionManager?.currentCastSession
                castContext?.sessionManager?.addSessionManagerListener(
                    this,
                    CastSession::class.java
                )
                castContext?.setReceiverApplicationId(config.castApplicationId)
                attachSession(castSession)
            }
        }
    }
}
