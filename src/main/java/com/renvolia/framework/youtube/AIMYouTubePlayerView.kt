/*
 * Hosts a YouTube player from the android-youtube-player library inside a FrameLayout and exposes
 * it through the AIMPlayer interface. The view is inflated hidden. initialiseView stores the
 * config and hands the view to the init listener. initialisePlayer then starts the library view,
 * whose onReady callback supplies the YouTubePlayer that cueVideo, play, pause and setFullScreen
 * use. Player callbacks update positionMs, forward state to the registered listeners, show the
 * view once a video id arrives and move the fullscreen view into an activity container. The same
 * state callbacks drive a small playing/paused state machine that sends start, pause, resume, stop
 * and error analytics events with elapsed seconds.
 */
package com.renvolia.framework.youtube

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.findViewTreeLifecycleOwner
import player.AIMPlayer
import player.FullScreenListener
import player.PlaybackEventListener
import player.PlayerConfig
import player.PlayerInitListener
import player.PlayerStateListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import logging.Logger
import analytics.AnalyticEvent.EventKey
import analytics.AnalyticEvent.EventType
import utils.ViewUtils
import kotlin.math.roundToLong

class AIMYouTubePlayerView : FrameLayout, LifecycleObserver, AIMPlayer {
    // state
    private var videoTitle: String? = null
    private var config: PlayerConfig? = null
    /**
     * Updated only from onCurrentSecond and reset to 0 by dispose; callers can read it but not set
     * it.
     */
    override var positionMs = 0L
        private set
    /**
     * Follows the library's enter/exit callbacks, not the last request, so setFullScreen compares
     * against what the player actually did.
     */
    private var isFullScreen = false
    // youtube players
    private var youTubePlayerView: YouTubePlayerView? = null
    /**
     * Stays null until onReady, so every control method before that silently does nothing.
     */
    private var youTubePlayer: YouTubePlayer? = null
    // listeners
    private var playerInitListener: PlayerInitListener? = null
    private var playerStateListener: PlayerStateListener? = null
    private var playbackEventListener: PlaybackEventListener? = null
    private var playerFullScreenListener: FullScreenListener? = null

    // analytics for Listening Players
    private var totalStartTime: Long = 0L // time when playing last started
    private var listeningStartTime: Long = 0L // time when last started listening, resets after pausing
    /**
     * Together with wasPaused, decides whether a PLAYING state sends a start event, a resume event
     * or nothing.
     */
    private var isPlaying = false
    private var wasPaused = false


    /**
     * Every constructor runs initView, so the layout is inflated whether the view is built in code
     * or from XML.
     */
    constructor(context: Context) : super(context) { initView() }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { initView() }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initView() }


    ///////////////////////////
    // listeners and callbacks
    ///////////////////////////

    private val youTubePlayerListener = object : YouTubePlayerListener {
        override fun onApiChange(youTubePlayer: YouTubePlayer) {
        }

        override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
            // Converts seconds to rounded milliseconds, e.g. 12.3456 s becomes 12345.6 and then
            // 12346 ms.
            positionMs = (second * 1000).roundToLong()
        }

        override fun onError(youTubePlayer: YouTubePlayer, error: PlayerError) {
            Logger.i(this, "onError : name ${error.name}")
            sendErrorEvent("onError : name ${error.name}")
            // The enum ordinal is passed as the numeric error code alongside its name.
            playerStateListener?.onError(error.ordinal, error.name)
        }

        override fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlaybackQuality) {
        }

        override fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlaybackRate) {
        }

        override fun onReady(youTubePlayer: YouTubePlayer) {
            // Storing the player here is what enables cueVideo, play, pause and setFullScreen.
            this@AIMYouTubePlayerView.youTubePlayer = youTubePlayer
            playerInitListener?.onInitializationSuccess(false)
        }

        override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
            when (state) {
                PlayerState.ENDED -> {
                    Logger.i(this, "onEnded")
                    playbackEventListener?.onStopped()
                    // The stop event is sent before the timers are zeroed, so its durations still
                    // count from the last play or pause; afterwards both flags are false and the
                    // next PLAYING sends a fresh start event.
                    sendStopEvent()
                    listeningStartTime = 0
                    totalStartTime = 0
                    wasPaused = false
                    isPlaying = false
                }
                PlayerState.PLAYING -> {
                    Logger.i(this, "onPlaying")
                    // Both timers restart on every PLAYING. For example, PLAYING at 1000000 ms and
                    // PAUSED at 1030000 ms report 30 s for both durations, and a stop at 1045000
                    // ms then reports listening 15 and total 45.
                    totalStartTime = System.currentTimeMillis()
                    listeningStartTime = totalStartTime
                    playbackEventListener?.onPlaying()

                    // A resume event follows only a pause, once. A start event is sent only when
                    // not already playing, so BUFFERING followed by PLAYING sends nothing new.
                    if (wasPaused) sendResumeEvent()
                    else if (!isPlaying) sendStartEvent()
                    isPlaying = true
                    wasPaused = false
                }
                PlayerState.PAUSED -> {
                    Logger.i(this, "onPaused")
                    playbackEventListener?.onPaused()
                    // Guarded by isPlaying, so repeated PAUSED states send only one pause event.
                    if (isPlaying) sendPauseEvent()
                    // Runs after sendPauseEvent has read the old value; from here, listening
                    // duration measures time since the pause.
                    listeningStartTime = System.currentTimeMillis()
                    isPlaying = false
                    wasPaused = true
                }
                PlayerState.BUFFERING -> {
                    Logger.i(this, "onBuffering")
                    // Buffering leaves isPlaying and wasPaused untouched, so the PLAYING that
                    // follows is judged by the earlier flags.
                    playbackEventListener?.onBuffering(true)
                }
                else -> {
                }
            }
        }

        override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
        }

        override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
            // The view has been INVISIBLE since initView and is shown only once the player reports
            // a loaded video id.
            visibility = View.VISIBLE
            playerStateListener?.onLoaded(videoId)
        }

        override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, fraction: Float) {
        }
    }

    private val fullScreenListener = object : FullscreenListener {
        override fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit) {
            isFullScreen = true
            // The container is looked up by the config's id in the host activity. If the config,
            // activity or container is missing, the fullscreen view is not placed, but the flag
            // and the listener are still updated.
            config?.let { playerConfig ->
                ViewUtils.getActivity(this@AIMYouTubePlayerView)?.findViewById<ViewGroup>(playerConfig.fullScreenContainerId)?.let { container ->
                    container.visibility = View.VISIBLE
                    // Clearing first keeps the library's fullscreen view as the container's only
                    // child.
                    container.removeAllViews()
                    container.addView(fullscreenView)
                }
            }
            playerFullScreenListener?.onFullscreen(true)
        }

        override fun onExitFullscreen() {
            isFullScreen = false
            // Hides and empties the same container that onEnterFullscreen filled.
            config?.let { playerConfig ->
                ViewUtils.getActivity(this@AIMYouTubePlayerView)?.findViewById<ViewGroup>(playerConfig.fullScreenContainerId)?.let { container ->
                    container.visibility = View.GONE
                    container.removeAllViews()
                }
            }
            playerFullScreenListener?.onFullscreen(false)
        }
    }


    /////////////
    // analytics
    /////////////

    private fun sendErrorEvent(desc: String) {
        // Like every send method, this does nothing when the config or its analytics is null, for
        // example after dispose. A missing title is sent as an empty string.
        config?.analytics?.let { analytics ->
            val event = analytics.newEvent(EventType.YOUTUBE_VIDEO_ERROR)
            event.values[EventKey.YOUTUBE_VIDEO_TITLE] = videoTitle ?: ""
            event.values[EventKey.YOUTUBE_VIDEO_LISTENING_DURATION] = listeningDuration
            event.values[EventKey.YOUTUBE_TOTAL_VIDEO_LISTENING_DURATION] = totalListeningDuration
            event.values[EventKey.ERROR_DESCRIPTION] = desc
            analytics.sendAnalyticEvent(event)
        }
    }

    private fun sendPauseEvent() {
        config?.analytics?.let { analytics ->
            val event = analytics.newEvent(EventType.YOUTUBE_VIDEO_PAUSE)
            event.values[EventKey.YOUTUBE_VIDEO_TITLE] = videoTitle ?: ""
            event.values[EventKey.YOUTUBE_VIDEO_LISTENING_DURATION] = listeningDuration
            event.values[EventKey.YOUTUBE_TOTAL_VIDEO_LISTENING_DURATION] = totalListeningDuration
            analytics.sendAnalyticEvent(event)
        }
    }

    /**
     * Resume and start events carry only the title, with no durations.
     */
    private fun sendResumeEvent() {
        config?.analytics?.let { analytics ->
            val event = analytics.newEvent(EventType.YOUTUBE_VIDEO_RESUME)
            event.values[EventKey.YOUTUBE_VIDEO_TITLE] = videoTitle ?: ""
            analytics.sendAnalyticEvent(event)
        }
    }

    private fun sendStartEvent() {
        config?.analytics?.let { analytics ->
            val event = analytics.newEvent(EventType.YOUTUBE_VIDEO_START)
            event.values[EventKey.YOUTUBE_VIDEO_TITLE] = videoTitle ?: ""
            analytics.sendAnalyticEvent(event)
        }
    }

    private fun sendStopEvent() {
        config?.analytics?.let { analytics ->
            val event = analytics.newEvent(EventType.YOUTUBE_VIDEO_STOP)
            event.values[EventKey.YOUTUBE_VIDEO_TITLE] = videoTitle ?: ""
            event.values[EventKey.YOUTUBE_VIDEO_LISTENING_DURATION] = listeningDuration
            event.values[EventKey.YOUTUBE_TOTAL_VIDEO_LISTENING_DURATION] = totalListeningDuration
            analytics.sendAnalyticEvent(event)
        }
    }

    /**
     * Whole seconds since the timer started, as text. Integer division drops the remainder: 30999
     * ms gives "30", and an unset timer of 0 gives "0".
     */
    private val listeningDuration: String
        get() { return if (listeningStartTime == 0L) "0" else ((System.currentTimeMillis() - listeningStartTime) / 1000).toString() }

    private val totalListeningDuration: String
        get() { return if (totalStartTime == 0L) "0" else ((System.currentTimeMillis() - totalStartTime) / 1000).toString() }


    ////////////////////
    // initialise the player
    ////////////////////

    private fun initView() {
        // INVISIBLE keeps the view's layout space while hiding it until onVideoId.
        visibility = View.INVISIBLE
        inflate(context, R.layout.player, this)
        youTubePlayerView = findViewById(R.id.player)
    }

    fun initialiseView(config: PlayerConfig, initListener: PlayerInitListener?) {
        Logger.d(this, "initialiseView")
        // The config is stored before acquire, so anything that runs during acquire can already
        // see it and send analytics.
        this.config = config
        playerInitListener = initListener
        playerInitListener?.acquire(this)
    }

    override fun initialisePlayer() {
        try {
            // Shows the player controls and enables the fullscreen button. If initialize throws
            // IllegalStateException, it is logged and ignored, so a repeated call does not crash.
            youTubePlayerView?.initialize(youTubePlayerListener, IFramePlayerOptions.Builder().controls(1).fullscreen(1).build())
        } catch (e: IllegalStateException) {
            Logger.i(this, e, "Already initialised")
        }
        // Sits outside the try, so the fullscreen listener is added even when initialize threw.
        youTubePlayerView?.addFullscreenListener(fullScreenListener)
    }


    ///////////
    // lifecyle
    ///////////

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A view-tree lifecycle owner can be found only once the view is attached, so the library
        // view is registered as its observer here; if none is found, nothing is registered.
        youTubePlayerView?.let { view ->
            view.findViewTreeLifecycleOwner()?.lifecycle?.addObserver(view)
        }
    }

    /**
     * Clears only per-video state and the config. Listeners, timers and playing flags are kept,
     * and analytics stop because the config is gone.
     */
    override fun dispose() {
        Logger.d(this, "dispose")
        config = null
        videoTitle = null
        positionMs = 0
    }

    override fun releasePlayer() {
        Logger.d(this, "release player")
        youTubePlayerView?.release()
    }


    ////////////
    // controls
    ////////////

    override fun cueVideo(id: String, title: String?) {
        Logger.i(this, "cueVideo $id")
        // The title is stored before cueing so later analytics events carry it, even if the player
        // is not ready and the cue is skipped.
        videoTitle = title
        // Cues the video from 0 seconds.
        youTubePlayer?.cueVideo(id, 0f)
    }

    override fun play() {
        Logger.i(this, "play")
        youTubePlayer?.play()
    }

    override fun pause() {
        Logger.i(this, "pause")
        youTubePlayer?.pause()
    }

    override fun setFullScreen(fullScreen: Boolean) {
        Logger.i(this, "setFullScreen $fullScreen")
        // Toggles only when the requested state differs from isFullScreen; isFullScreen itself
        // changes later, when the library calls back.
        if (isFullScreen != fullScreen) youTubePlayer?.toggleFullscreen()
    }

    /**
     * Exposes the same listener instance passed to initialize.
     */
    fun getYouTubePlayerListener(): YouTubePlayerListener {
        return youTubePlayerListener;
    }

    fun getFullScreenListener(): FullscreenListener {
        return fullScreenListener;
    }

    fun setPlayerFullScreenListener(playerFullScreenListener: FullScreenListener?) {
        this.playerFullScreenListener = playerFullScreenListener;
    }

    fun setPlayerPlaybackEventListener(playbackEventListener: PlaybackEventListener?) {
        this.playbackEventListener = playbackEventListener;
    }

    fun setPlayerStateListener(playerStateListener: PlayerStateListener?) {
        this.playerStateListener = playerStateListener;
    }
}
