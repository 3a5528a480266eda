/*
 * Tracks ad video playback per video view id: the registered view model, a weak reference to the
 * ad player, the current ad, the ad manager and the last play state. Module ad-state events write
 * these maps and push each change to the model registered for that view. registerVideoModel
 * replays the stored state to a model that arrives later. A surface reaches the player on
 * registration or a completed event and leaves it on unregister or a skippable event, and player
 * size changes are routed back to a view by matching the player reference.
 */
package video

import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import ads.module.ModuleEvent
import ads.module.ModuleListener
import ads.vast.InlineAd
import app.ads.impl.AdDataImpl
import app.util.AdPlayer
import app.util.AdPlayer.AdPlayerListener
import adbase.AdEvent2.AdEventType.AdStateEvent.AdStateActivated
import adbase.AdEvent2.AdEventType.AdStateEvent.AdStateBuffering
import adbase.AdEvent2.AdEventType.AdStateEvent.AdStateBufferingEnded
import adbase.AdEvent2.AdEventType.AdStateEvent.AdStateCompleted
import adbase.AdEvent2.AdEventType.AdStateEvent.AdStateDeactivated
import adbase.AdEvent2.AdEventType.AdStateEvent.AdStateScheduled
import adbase.AdEvent2.AdEventType.AdStateEvent.AdStateSkippable
import java.lang.ref.WeakReference
import videostate.VideoState
import playstate.VideoPlayState

object VideoViewRegistry : AdPlayerListener, ModuleListener {

    // VideoViewId -> AdVideoModel mapping
    private val videoModelByViewId = mutableMapOf<Int, AdVideoModel>()
    /**
     * Each internal map is a read-only view of the private map above it, so it shows later writes,
     * which all go through the private map.
     */
    internal val videoViewIdToVideoModelMapping: Map<Int, AdVideoModel> = videoModelByViewId

    // VideoViewId -> Player mapping
    private val adPlayerByViewId = mutableMapOf<Int, WeakReference<AdPlayer>?>()
    internal val videoViewIdToAdPlayerMapping: Map<Int, WeakReference<AdPlayer>?> = adPlayerByViewId

    // VideoViewId -> AdData mapping
    private val adDataByViewId = mutableMapOf<Int, ModuleAd?>()
    internal val videoViewIdToAdData: Map<Int, ModuleAd?> = adDataByViewId

    // VideoViewId -> AdBaseManager mapping
    private val adBaseManagerByViewId = mutableMapOf<Int, AdBaseManagerForModules?>()
    internal val videoViewIdToAdBaseManager: Map<Int, AdBaseManagerForModules?> = adBaseManagerByViewId

    // VideoViewId -> VideoPlayState mapping
    private val playStateByViewId = mutableMapOf<Int, VideoPlayState>()
    internal val videoViewIdPlayState: Map<Int, VideoPlayState> = playStateByViewId

    /**
     * Registers or replaces the model for a view, without detaching a previous model's surface,
     * then attaches the new surface if a player is known. A model with no ad data yet gets the
     * stored ad, its click-through, size and play state; for example, a model registered after a
     * completed event for its view receives that ad and PLAYING, while one with nothing stored
     * gets a 0 by 0 size and IDLE.
     */
    internal fun registerVideoModel(viewId: Int, adVideoModel: AdVideoModel) {
        videoModelByViewId[viewId] = adVideoModel
        attachSurface(viewId, adVideoModel)
        adVideoModel.apply {
            if (adData == null) {
                adData = videoViewIdToAdData[viewId]
                adVideoModel.changeVideoClickThrough(adData?.videoClickThroughUrlString)
                onVideoSizeChanged(
                    width = adDataByViewId[viewId]?.width ?: 0,
                    height = adDataByViewId[viewId]?.height ?: 0
                )
                onVideoPlayStateChanged(playStateByViewId[viewId] ?: VideoPlayState.IDLE)
            }
            // The stored manager is copied only when the model has none of its own.
            if (adBaseManager == null && adBaseManagerByViewId[viewId] != null) {
                adBaseManager = adBaseManagerByViewId[viewId]
            }
        }
    }

    internal fun unregisterVideoModel(viewId: Int) {
        // Must run before the removal, because detachSurface finds the surface through the
        // registered model.
        detachSurface(viewId)
        videoModelByViewId.remove(viewId)
    }

    /**
     * Needs both a model surface and a live player; otherwise nothing is attached and no listener
     * is added.
     */
    internal fun attachSurface(viewId: Int, adVideoModel: AdVideoModel) {
        adVideoModel.surface?.let { surface ->
            adPlayerByViewId[viewId]?.get()?.let { player ->
                player.addListener(this)
                player.setVideoSurface(surface)
            }
        }
    }

    internal fun detachSurface(viewId: Int) {
        // When the registered model has no surface, the listener also stays on the player.
        videoModelByViewId[viewId]?.surface?.let {
            adPlayerByViewId[viewId]?.get()?.apply {
                clearVideoSurface(it)
                removeListener(this@VideoViewRegistry)
            }
        }
    }

    /**
     * Empties every map but leaves players untouched, so surfaces and listeners already set on
     * them remain.
     */
    internal fun cleanup() {
        videoModelByViewId.clear()
        adPlayerByViewId.clear()
        adDataByViewId.clear()
        adBaseManagerByViewId.clear()
        playStateByViewId.clear()
    }

    override fun onMetadata(metadataList: MutableList<AdPlayer.MetadataItem>) {
        // Do nothing
    }

    override fun onVideoSizeChanged(player: AdPlayer, width: Int, height: Int) {
        // Scans for the first view whose player is the reporting one; a collected reference
        // returns null and never matches.
        adPlayerByViewId.keys.firstOrNull { adPlayerByViewId[it]?.get() == player }?.let {
            videoModelByViewId[it]?.onVideoSizeChanged(width = width, height = height)
        }
    }

    override fun onLoading(trackIndex: Int?) {
        // Do nothing
    }

    override fun onLoadingFinished(trackIndex: Int?) {
        // Do nothing
    }

    override fun onError(error: String) {
        // Do nothing
    }

    override fun onPlay() {
        // Do nothing
    }

    override fun onPause() {
        // Do nothing
    }

    override fun onResume() {
        // Do nothing
    }

    override fun onVolumeChanged(volume: Float) {
        // Do nothing
    }

    override fun onEnded() {
        // Do nothing
    }

    override fun onTrackChanged(trackIndex: Int) {
        // Do nothing
    }

    override fun onReceivedAdBaseManagerForModules(
        adBaseManagerForModules: AdBaseManagerForModules
    ) {
        // Do nothing
    }

    override fun onEventReceived(event: ModuleEvent) {
        // Typed copy used only to read adType; if event.ad is another ModuleAd type the cast
        // throws, the exception is swallowed and adData stays null, so the VIDEO-only steps below
        // are skipped.
        var adData: AdDataImpl? = null
        try {
            adData = event.ad as AdDataImpl?
        } catch (cce: Exception) {
        }
        // Every branch is keyed by the manager's videoViewId and does nothing when that id is
        // null.
        when (event.type) {
            AdStateActivated -> {
                // Activation records the manager and player for the view, listens to the player
                // and hands it the registered model's video state; the surface is not set here.
                event.adBaseManagerForModules.videoViewId?.also { viewId ->
                    adBaseManagerByViewId[viewId] = event.adBaseManagerForModules
                    videoModelByViewId[viewId]?.adBaseManager = event.adBaseManagerForModules
                    event.adBaseManagerForModules.adPlayer?.also { player ->
                        adPlayerByViewId[viewId] = WeakReference(player)
                        player.addListener(this)
                        videoModelByViewId[viewId]?.also { model ->
                            player.setVideoState(model.videoState)
                        }
                    }
                }
            }

            // Scheduling resets both the stored and the shown play state to IDLE.
            AdStateScheduled -> {
                event.adBaseManagerForModules.videoViewId?.also { viewId ->
                    playStateByViewId[viewId] = VideoPlayState.IDLE
                    videoModelByViewId[viewId]?.onVideoPlayStateChanged(VideoPlayState.IDLE)
                }
            }

            // Deactivation detaches the registry from the event's player and forgets player and
            // manager, but keeps stored ad data and play state.
            AdStateDeactivated -> {
                event.adBaseManagerForModules.videoViewId?.also { viewId ->
                    event.adBaseManagerForModules.adPlayer?.also { adPlayer ->
                        adPlayer.setVideoState(null)
                        adPlayer.removeListener(this)
                    }
                    adPlayerByViewId.remove(viewId)
                    adBaseManagerByViewId[viewId] = null
                    videoModelByViewId[viewId]?.adBaseManager = null
                }
            }

            // Completion stores the ad and PLAYING for any ad type and gives the player the
            // model's surface; the started callbacks and click-through change run only for VIDEO
            // ads.
            AdStateCompleted -> {
                event.adBaseManagerForModules.videoViewId?.also { viewId ->
                    adDataByViewId[viewId] = event.ad
                    playStateByViewId[viewId] = VideoPlayState.PLAYING
                    videoModelByViewId[viewId]?.also { videoModel ->
                        videoModel.surface?.let { surface ->
                            adPlayerByViewId[viewId]?.get()?.setVideoSurface(surface)
                        }
                        videoModel.adData = event.ad
                        when (adData?.adType) {
                            InlineAd.AdType.VIDEO -> {
                                videoModel.changeVideoClickThrough(event.ad?.videoClickThroughUrlString)
                                videoModel.onVideoStarted()
                                videoModel.onVideoPlayStateChanged(VideoPlayState.PLAYING)
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

            // Skippable clears the stored ad, click-through and surface and stores IDLE for any ad
            // type; the ended callbacks run only for VIDEO ads.
            AdStateSkippable -> {
                event.adBaseManagerForModules.videoViewId?.also { viewId ->
                    adDataByViewId[viewId] = null
                    playStateByViewId[viewId] = VideoPlayState.IDLE
                    videoModelByViewId[viewId]?.also { videoModel ->
                        videoModel.changeVideoClickThrough(null)
                        videoModel.adData = null
                        videoModel.surface?.let { surface ->
                            adPlayerByViewId[viewId]?.get()?.clearVideoSurface(surface)
                        }
                        when (adData?.adType) {
                            InlineAd.AdType.VIDEO -> {
                                videoModel.onVideoEnded()
                                videoModel.onVideoPlayStateChanged(VideoPlayState.IDLE)
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

            // Stored so a model registered mid-buffer starts in BUFFERING.
            AdStateBuffering -> {
                event.adBaseManagerForModules.videoViewId?.also { viewId ->
                    playStateByViewId[viewId] = VideoPlayState.BUFFERING
                    videoModelByViewId[viewId]?.also { videoModel ->
                        videoModel.onVideoBufferingStart()
                        videoModel.onVideoPlayStateChanged(VideoPlayState.BUFFERING)
                    }
                }
            }

            // Buffering end stores IDLE, not the state held before buffering.
            AdStateBufferingEnded -> {
                event.adBaseManagerForModules.videoViewId?.also { viewId ->
                    playStateByViewId[viewId] = VideoPlayState.IDLE
                    videoModelByViewId[viewId]?.also { videoModel ->
                        videoModel.onVideoBufferingEnd()
                        videoModel.onVideoPlayStateChanged(VideoPlayState.IDLE)
                    }
                }
            }

            else -> {
                // Do nothing
            }
        }
    }

    override fun onBufferingFinished() {
        // Do nothing
    }

    override fun onBuffering() {
        // Do nothing
    }

    override fun onSeekToTrackEnd(trackIndex: Int) {
        // Do nothing
    }

    internal fun didChangedVideoState(viewId: Int, videoState: VideoState) {
        // Forwards a view's state change to its player; does nothing when no player is recorded or
        // it has been collected.
        adPlayerByViewId[viewId]?.get()?.setVideoState(videoState)
    }
}
