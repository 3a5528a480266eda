/*
 * Wraps an ExoPlayer PlayerView in a custom view and hands playback commands and status reads to a
 * PlaybackController. When the controller reports that it has built a player, that player is
 * attached to the PlayerView. The media passed to init or play is kept along with a saved
 * position. This lets the tracked activity's lifecycle release the player and later rebuild it at
 * the point where it stopped. The close and picture-in-picture buttons in the controller layout
 * follow the controller's visibility only when they are enabled; picture-in-picture also needs
 * device and app-op support. Lifecycle handling starts with init(lifecycleManager), and clearDown
 * undoes every registration made here.
 */
package app.player.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AppOpsManager
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.os.Build
import android.os.Process
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.datasource.PlaybackController
import app.player.R
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.Util
import dimens.DimensionUtils
import keyevents.KeyEventHub
import keyevents.KeyEventListener
import lifecycle.ActivityLifecycleState
import lifecycle.LifecycleCallbacks
import lifecycle.LifecycleManager
import logging.Logger
import playback.PlayableService
import playback.PlayerEvent
import playback.PlayerEventListener
import playback.ServiceSource
import playback.StreamBearer
import playerbase.BasePlayerView
import utils.ViewUtils

/**
 * The view is its own lifecycle, player-init and player-event listener. Each constructor calls
 * inflateLayout, which registers it with the controller and the key hub once per instance.
 */
class ExoVideoView : BasePlayerView, LifecycleCallbacks, PlaybackController.InitListener, PlayerEventListener {

    /**
     * Set when picture-in-picture is entered so that onFragmentPaused does not pause the video
     * being moved into the floating window. It is cleared when the fragment resumes or in
     * clearDown.
     */
    private var pipEntered = false
    /**
     * While false, setControlsVisibility leaves the close button's visibility as the layout set
     * it.
     */
    private var exitButtonEnabled = false
    /**
     * One of the conditions isPipAvailable needs; while false, the picture-in-picture button's
     * visibility is left as the layout set it.
     */
    private var pipButtonEnabled = false
    /**
     * Used by enterPip on API 26 and above. When it is null, enterPip falls back to entering
     * picture-in-picture without parameters.
     */
    var pipParams: PictureInPictureParams? = null

    /**
     * Non-Nullable vals upon which we set defaults
     */
    val playerHelper = PlaybackController()

    /**
     * Looked up in inflateLayout and nullable, so every use goes through a null-safe call.
     */
    private var playerView: PlayerView? = null
    /**
     * Captured in init(lifecycleManager); the activity callbacks ignore every other activity.
     */
    private var currentActivity: Activity? = null
    private var lifecycleManager: LifecycleManager? = null
    /**
     * Captured in init(lifecycleManager); onFragmentPaused ignores every other fragment.
     */
    private var currentFragment: Fragment? = null
    /**
     * The three media fields are stored by init and play and reused to rebuild the player, but
     * only when all three are non-null.
     */
    private var mediaBearer: StreamBearer? = null
    private var mediaSource: ServiceSource? = null
    private var mediaService: PlayableService? = null

    /**
     * Position to restart playback at. Set to the start position when media is set, and
     * overwritten with the current position whenever the player is released on a lifecycle change.
     */
    private var savedPositionMs = -1L

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Reads the overscan flag from the styleable and recycles the array before inflating. The
        // three-argument constructor does the same.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AIMExoVideoView, 0, 0)
        val overscanAdjust = isOverscanAdjustEnabled(typedArray, attrs)
        typedArray.recycle()
        inflateLayout(overscanAdjust)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AIMExoVideoView, 0, 0)
        val overscanAdjust = isOverscanAdjustEnabled(typedArray, attrs)
        typedArray.recycle()
        inflateLayout(overscanAdjust)
    }

    /**
     * Creating the view in code gives no attributes, so the overscan adjustment is off.
     */
    constructor(context: Context) : super(context) {
        inflateLayout(false)
    }

    /**
     * D-pad up brings back a hidden controller. This listener is added in inflateLayout and
     * removed in clearDown.
     */
    private val dpadListener = object : KeyEventListener {
        override fun onDPadUp() {
            if (playerView?.isControllerVisible == false) {
                playerView?.showController()
            }
        }
    }

    private fun releasePlayer() {
        playerHelper.cleanUpPlayer()
    }

    @SuppressLint("CustomViewStyleable")
    private fun isOverscanAdjustEnabled(typedArray: TypedArray, attributeSet: AttributeSet): Boolean {
        return typedArray.getBoolean(R.styleable.AIMExoVideoView_exo_vv_overscan_adjust, false)
    }

    /**
     * Below API 24 the player is released on pause and rebuilt on resume. From API 24 this happens
     * on stop and start, because an activity in multi-window can stay visible while paused. Any
     * other state does nothing.
     */
    private fun handleLifecycleState(state: ActivityLifecycleState) {
        Logger.d(this@ExoVideoView, "handleActivityLifecycleState $state")
        val bearer = mediaBearer
        val source = mediaSource
        val service = mediaService
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            if (state == ActivityLifecycleState.ON_PAUSE) {
                Logger.i(this@ExoVideoView, "cleanUpPlayer()")
                // The position is saved before the release because positionMs reads from the
                // helper that is about to clean up. For example, leaving at 42000 ms stores 42000,
                // and the rebuild restarts there.
                savedPositionMs = positionMs
                pause()
                releasePlayer()
            } else if (state == ActivityLifecycleState.ON_RESUME) {
                Logger.i(this@ExoVideoView, "initPlayer()")
                // An empty player is created first. The media is loaded only if init or play has
                // stored all three parts, so a view that never had media just gets a bare player.
                playerHelper.initPlayer()
                if (bearer != null && source != null && service != null) {
                    playerHelper.init(
                        bearer, source, service, savedPositionMs
                    )
                }
            }
        } else {
            if (state == ActivityLifecycleState.ON_STOP) {
                Logger.i(this@ExoVideoView, "cleanUpPlayer()")
                savedPositionMs = positionMs
                pause()
                releasePlayer()
            } else if (state == ActivityLifecycleState.ON_START) {
                Logger.i(this@ExoVideoView, "initPlayer()")
                playerHelper.initPlayer()
                if (bearer != null && source != null && service != null) {
                    playerHelper.init(
                        bearer, source, service, savedPositionMs
                    )
                }
            }
        }
    }

    /**
     * Checks the picture-in-picture app-op for this app's uid and returns false when no activity
     * is found. On API 29 and above the unsafeCheckOpNoThrow variant is used. Only MODE_ALLOWED
     * counts, so default, ignored and errored modes all return false.
     */
    private fun isPipPermitted(): Boolean {
        val activity = ViewUtils.getActivity(this) ?: return false
        val appOps = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(),
                activity.packageName
            )
        } else {
            appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(),
                activity.packageName
            )
        }
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * Inflates the layout into this view. The controller hides after 10 seconds and on touch, and
     * never appears on its own. It appears only through explicit showController calls (d-pad,
     * completion, init, public method).
     */
    private fun inflateLayout(withOverscanAdjust: Boolean) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.exo_video_view, this)
        playerView = findViewById(R.id.video_view)
        playerView?.controllerShowTimeoutMs = 10_000
        playerView?.controllerHideOnTouch = true
        playerView?.controllerAutoShow = false
        // Each controller visibility change is copied onto the optional buttons.
        playerView?.setControllerVisibilityListener { visibility: Int ->
            setControlsVisibility(
                this, visibility
            )
        }
        KeyEventHub.addKeyEventListener(dpadListener)
        playerHelper.addInitListener(this)
        playerHelper.addPlayerEventListener(this)
        // Runs after inflation because adjustForOverscan looks up the controller inside the
        // inflated layout.
        if (withOverscanAdjust) {
            adjustForOverscan()
        }
    }

    /**
     * Only changes buttons whose feature is on. isPipAvailable is checked again on each call, so a
     * change in the app-op takes effect the next time the controller toggles.
     */
    private fun setControlsVisibility(
        videoPlayer: ExoVideoView, visibility: Int
    ) {
        if (videoPlayer.exitButtonEnabled) {
            val exoClose = videoPlayer.findViewById<View>(R.id.exo_close)
            exoClose?.visibility = visibility
        }
        if (videoPlayer.isPipAvailable()) {
            val exoPip = videoPlayer.findViewById<View>(R.id.exo_pip)
            exoPip?.visibility = visibility
        }
    }

    /**
     * Applies the state the manager reports as current, not the callback that triggered it.
     * handleLifecycleState ignores states outside its API level's pair, so on API 30 a pause does
     * nothing.
     */
    private fun applyCurrentLifecycleState() {
        lifecycleManager?.currentActivityLifecycleState?.let { state ->
            handleLifecycleState(state)
        }
    }

    /**
     * The close button finishes the hosting activity.
     */
    private fun handleCloseClick(videoPlayer: ExoVideoView, activity: Activity, view: View) {
        activity.finish()
    }

    private fun handlePipClick(videoPlayer: ExoVideoView, playerView: View, view: View) {
        enterPip(videoPlayer, playerView)
    }

    /**
     * Returns false below API 24. Otherwise it needs the button flag, the system feature and, from
     * API 28, the app-op. For example, an API 26 device with the feature and the button enabled
     * passes without an app-op check.
     */
    private fun isPipAvailable(): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt < Build.VERSION_CODES.N) {
            return false
        }
        val hasPipFeature =
            ViewUtils.getActivity(this)?.packageManager?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                ?: false
        val permitted =
            sdkInt < Build.VERSION_CODES.P || isPipPermitted()
        return pipButtonEnabled &&
                hasPipFeature &&
                permitted
    }

    /**
     * On API 26 and above with params set, the params are applied and then used to enter. On API
     * 24–25, or when params are null, the mode is entered with no arguments. The flag is then set
     * for onFragmentPaused.
     */
    private fun enterPip(videoPlayer: ExoVideoView, playerView: View) {
        val sdkInt = Build.VERSION.SDK_INT
        val pipParams = pipParams
        if (sdkInt >= Build.VERSION_CODES.O && pipParams != null) {
            ViewUtils.getActivity(playerView)?.setPictureInPictureParams(pipParams)
            ViewUtils.getActivity(playerView)?.enterPictureInPictureMode(pipParams)
        } else if (sdkInt >= Build.VERSION_CODES.N) {
            ViewUtils.getActivity(playerView)?.enterPictureInPictureMode()
        }
        videoPlayer.pipEntered = true
    }

    /**
     * Every status property reads live from the helper; nothing is cached in this view.
     */
    override val playbackState: PlayerEvent.PlaybackState
        get() = playerHelper.getPlaybackState()

    override val positionMs: Long
        get() = playerHelper.getPositionMs()

    override val durationMs: Long
        get() = playerHelper.getDurationMs()

    override val startTimeMs: Long
        get() = playerHelper.getWindowStartTime()

    override val bufferProgress: Int
        get() = playerHelper.getBufferProgress()

    override val bufferedDurationMs: Long
        get() = playerHelper.getBufferedDurationMs()

    override val bufferedPositionMs: Long
        get() = playerHelper.getBufferedPositionMs()

    override val volume: Float
        get() = playerHelper.getVolume()

    override val playbackSpeed: Float
        get() = playerHelper.getPlaybackSpeed()

    override val isHandlingAudioFocus: Boolean
        get() = playerHelper.isHandlingAudioFocus()

    override val isHandlingRetries: Boolean
        get() = playerHelper.isHandlingRetries()

    override val audioSessionId: Int?
        get() = playerHelper.getAudioSessionId()

    /**
     * Because auto-show is off, completion is the event that brings the controller back at the end
     * of media.
     */
    override fun playerEventReceived(evt: PlayerEvent) {
        if (evt.event === PlayerEvent.PlayerEventType.COMPLETE) {
            playerView?.showController()
        }
    }

    /**
     * Called by the helper after it builds a player, including the rebuild in
     * handleLifecycleState, so the view binds to the new instance.
     */
    override fun onPlayerInitialised(exoPlayer: ExoPlayer) {
        playerView?.player = exoPlayer
        playerView?.showController()
    }

    /**
     * Unbinds the view so it does not keep a released player.
     */
    override fun onPlayerReleased() {
        playerView?.player = null
    }

    /**
     * The media and its start position are kept so handleLifecycleState can rebuild the player
     * after a release.
     */
    override fun init(bearer: StreamBearer, mediaSource: ServiceSource, mediaService: PlayableService, startMs: Long) {
        this.mediaBearer = bearer
        this.mediaSource = mediaSource
        this.mediaService = mediaService
        savedPositionMs = startMs
        // play does the same storing but passes an extra true to the helper.
        playerHelper.init(bearer, mediaSource, mediaService, startMs)
    }

    /**
     * Registers for both activity and fragment callbacks and captures the current activity and
     * fragment that those callbacks compare against.
     */
    override fun init(lifecycleManager: LifecycleManager) {
        lifecycleManager.addActivityLifeCycleCallback(this)
        lifecycleManager.addFragmentLifeCycleCallback(this)
        this.lifecycleManager = lifecycleManager
        currentActivity = lifecycleManager.currentActivity
        currentFragment = lifecycleManager.currentFragment
    }

    /**
     * The safe cast gives null when the helper's bearer is not a StreamBearer.
     */
    override val bearer: StreamBearer?
        get() = playerHelper.bearer as? StreamBearer

    /**
     * Stores the media and start position the same way init does, so a later lifecycle rebuild
     * reloads this media.
     */
    override fun play(bearer: StreamBearer, source: ServiceSource, service: PlayableService, startPositionMs: Long) {
        this.mediaBearer = bearer
        this.mediaSource = source
        this.mediaService = service
        savedPositionMs = startPositionMs
        playerHelper.init(bearer, source, service, startPositionMs, true)
    }

    override fun play() = playerHelper.play()

    override fun pause() = playerHelper.pause()

    override fun stop() = playerHelper.stop()

    override fun seekTo(timeMs: Long) = playerHelper.seekTo(timeMs)

    override fun setMute(mute: Boolean) = playerHelper.setMute(mute)

    override fun setPlaybackSpeed(speedMultiplier: Float) = playerHelper.setPlaybackSpeed(speedMultiplier)

    override fun addPlayerEventListener(listener: PlayerEventListener) = playerHelper.addPlayerEventListener(listener)

    override fun removePlayerEventListener(listener: PlayerEventListener) = playerHelper.removePlayerEventListener(listener)

    override fun showController() {
        playerView?.showController()
    }

    override fun hideController() {
        playerView?.hideController()
    }

    /**
     * Reverses init(lifecycleManager) and the key-hub registration from inflateLayout. After this,
     * lifecycle events no longer reach the view until init(lifecycleManager) is called again.
     */
    override fun clearDown() {
        currentActivity = null
        currentFragment = null
        lifecycleManager?.removeActivityLifeCycleCallback(this)
        lifecycleManager?.removeFragmentLifeCycleCallback(this)
        playerHelper.cleanUp()
        KeyEventHub.removeKeyEventListener(dpadListener)
        pipEntered = false
    }

    /**
     * Gives the controller 48 dp left and right margins and a 27 dp bottom margin, converted to
     * pixels. Margins change only when the params support them. Assigning the params back makes
     * the view lay out again.
     */
    override fun adjustForOverscan() {
        val controller = findViewById<PlayerControlView>(com.google.android.exoplayer2.ui.R.id.exo_controller)
        controller?.let {
            val params = controller.layoutParams
            if (params is ViewGroup.MarginLayoutParams) {
                params.leftMargin = DimensionUtils.getDpToPx(48)
                params.rightMargin = DimensionUtils.getDpToPx(48)
                params.bottomMargin = DimensionUtils.getDpToPx(27)
            }
            it.layoutParams = params
        }
    }

    /**
     * Takes effect the next time the controller's visibility changes.
     */
    fun enablePipButton(isEnabled: Boolean) {
        pipButtonEnabled = isEnabled
    }

    /**
     * Takes effect the next time the controller's visibility changes.
     */
    fun enableExitButton(isEnabled: Boolean) {
        exitButtonEnabled = isEnabled
    }

    /**
     * All four activity callbacks filter to the tracked activity and then apply the manager's
     * current state.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity == currentActivity) {
            applyCurrentLifecycleState()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity == currentActivity) {
            applyCurrentLifecycleState()
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity == currentActivity) {
            applyCurrentLifecycleState()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity == currentActivity) {
            applyCurrentLifecycleState()
        }
    }

    /**
     * The buttons are wired only when an activity is found for this view; otherwise they get no
     * click listeners.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val activity = ViewUtils.getActivity(this)
        if (activity != null) {
            findViewById<View>(R.id.exo_close)?.let { exoClose ->
                exoClose.setOnClickListener { view -> handleCloseClick(this, activity, view) }
            }
            findViewById<View>(R.id.exo_pip)?.run {
                setOnClickListener { view -> handlePipClick(this@ExoVideoView, this, view) }
            }
        }
    }

    override fun onFragmentPaused(fragment: Fragment) {
        // Pausing the fragment pauses playback unless picture-in-picture was just entered, so the
        // floating window keeps playing.
        if (fragment == currentFragment && !pipEntered) {
            pause()
        }
    }

    override fun onFragmentResumed(fragment: Fragment) {
        // Clearing the flag here means a later fragment pause pauses again.
        pipEntered = false
    }

    /**
     * This and the remaining overrides pass straight to the LifecycleCallbacks default bodies; the
     * qualified super picks the interface's implementation.
     */
    override fun appEnteredBackground() {
        super<LifecycleCallbacks>.appEnteredBackground()
    }

    override fun appEnteredForeground() {
        super<LifecycleCallbacks>.appEnteredForeground()
    }

    override fun onActivityCreated(activity: Activity) {
        super<LifecycleCallbacks>.onActivityCreated(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        super<LifecycleCallbacks>.onActivityDestroyed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity) {
        super<LifecycleCallbacks>.onActivitySaveInstanceState(activity)
    }

    override fun onBackPressed() {
        super<LifecycleCallbacks>.onBackPressed()
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        super<LifecycleCallbacks>.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super<LifecycleCallbacks>.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    override fun onFragmentActivityCreated(fragment: Fragment) {
        super<LifecycleCallbacks>.onFragmentActivityCreated(fragment)
    }

    override fun onFragmentAttached(fragment: Fragment) {
        super<LifecycleCallbacks>.onFragmentAttached(fragment)
    }

    override fun onFragmentCreated(fragment: Fragment) {
        super<LifecycleCallbacks>.onFragmentCreated(fragment)
    }

    override fun onFragmentDestroyed(fragment: Fragment) {
        super<LifecycleCallbacks>.onFragmentDestroyed(fragment)
    }

    override fun onFragmentDetached(fragment: Fragment) {
        super<LifecycleCallbacks>.onFragmentDetached(fragment)
    }

    override fun onFragmentPreAttached(fragment: Fragment) {
        super<LifecycleCallbacks>.onFragmentPreAttached(fragment)
    }

    override fun onFragmentPreCreated(fragment: Fragment) {
        super<LifecycleCallbacks>.onFragmentPreCreated(fragment)
    }

    override fun onFragmentSaveInstanceState(fragment: Fragment) {
        super<LifecycleCallbacks>.onFragmentSaveInstanceState(fragment)
    }

    override fun onFragmentStarted(fragment: Fragment) {
        super<LifecycleCallbacks>.onFragmentStarted(fragment)
    }

    override fun onFragmentStopped(fragment: Fragment) {
        super<LifecycleCallbacks>.onFragmentStopped(fragment)
    }

    override fun onFragmentViewCreated(fragment: Fragment) {
        super<LifecycleCallbacks>.onFragmentViewCreated(fragment)
    }

    override fun onFragmentViewDestroyed(fragment: Fragment) {
        super<LifecycleCallbacks>.onFragmentViewDestroyed(fragment)
    }
}
