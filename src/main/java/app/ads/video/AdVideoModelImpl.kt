package app.ads.video

import ads.core.AdSdkCore
import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import android.view.MotionEvent
import android.view.Surface
import app.cylalix.CylalixTrackingModel
import com.obleno.cylalix.plugin.CylalixPlugin
import media.InteractionType
import obleno.core.HttpRequest
import playstate.VideoPlayState
import video.AdVideoModel
import video.VideoViewRegistry
import videostate.VideoState

/**
 * The model of a view that shows video ads, under the [playerId] an ad manager's settings name as their videoViewId.
 * Once initialised, VideoViewRegistry renders the ad player into its surface and tells it of the ad's video; each of
 * those callbacks, and the app's moves between foreground and background, go on to its listener with the playerId.
 */
class AdVideoModelImpl(val playerId: Int) : AdVideoPlayer, AdVideoModel, AdSdkCore.ProcessStateListener {
    override var surface: Surface? = null
        private set
    override var adData: ModuleAd? = null
    override var adBaseManager: AdBaseManagerForModules? = null
    override var videoState: VideoState? = null
        private set
    private var listener: AdVideoPlayer.VideoEventListener? = null

    override fun initializeModel() {
        VideoViewRegistry.registerVideoModel(playerId, this)
        AdSdkCore.addListener(this)
        listener?.onInitializationFinished(playerId)
    }

    override fun cleanupModel() {
        AdSdkCore.removeListener(this)
        VideoViewRegistry.unregisterVideoModel(playerId)
        listener?.onCleanupFinished(playerId)
    }

    override fun setAdVideoState(adVideoState: VideoState) {
        videoState = adVideoState
        VideoViewRegistry.didChangedVideoState(playerId, adVideoState)
    }

    override fun setListener(listener: AdVideoPlayer.VideoEventListener) {
        this.listener = listener
    }

    /** A tap on the video is the user's click on the ad, as open measurement counts it. */
    override fun notifyMotionEventUp(motionEvent: MotionEvent) {
        (CylalixPlugin.cylalixModel as? CylalixTrackingModel)?.cylalixTracker?.onUserInteraction(InteractionType.CLICK)
    }

    /** Fires the playing ad's video click trackings, with their macros replaced as its manager replaces them. */
    override fun fireClickTrackingUrls() {
        val manager = adBaseManager
        adData?.allVideoClickTrackingUrlStrings?.forEach { url ->
            HttpRequest(manager?.impressionsAndTrackingsReporting?.expand(manager, url) ?: url).execute()
        }
    }

    override fun clearSurface() {
        VideoViewRegistry.detachSurface(playerId)
        surface = null
    }

    /** The player renders into [surface] from now on, in place of the surface it had. */
    override fun setSurface(surface: Surface?) {
        clearSurface()
        this.surface = surface
        VideoViewRegistry.attachSurface(playerId, this)
    }

    override fun changeVideoClickThrough(urlString: String?) {
        listener?.onVideoClickThroughChanged(playerId, urlString)
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        listener?.onVideoSizeChanged(playerId, width, height)
    }

    override fun onVideoPlayStateChanged(playState: VideoPlayState) {
        listener?.onVideoPlayStateChanged(playerId, playState)
    }

    override fun onVideoStarted() {
        listener?.onVideoStarted(playerId)
    }

    override fun onVideoEnded() {
        listener?.onVideoEnded(playerId)
    }

    override fun onVideoBufferingStart() {
        listener?.onVideoBufferingStart(playerId)
    }

    override fun onVideoBufferingEnd() {
        listener?.onVideoBufferingEnd(playerId)
    }

    override fun onUpdateProcessState(isInForeground: Boolean) {
        listener?.onAppStateChanged(playerId, isInForeground)
    }
}
