package app.download

import ad.manager.settings.AdManager
import ad.manager.settings.AdManagerListener
import ad.manager.settings.AdManagerSettings
import ad.player.AdPlaybackController
import adbase.AdBaseManagerAdapter
import adbase.AdBaseManagerListener
import adbase.AdEvent2
import adbase.AdEvent2.AdEventType.AdStateEvent
import adbase.AdEvent2.AdEventType.PositionEventType
import adbase.AdFormat
import ads.module.ModuleAd
import ads.module.ModuleEvent
import ads.module.ModuleEventBroadcaster
import ads.module.ModuleEventListener
import ads.playback.monitor.AbstractAdPlaybackHandler
import ads.playback.monitor.AdEventData
import ads.playback.monitor.ContinuousPlayTracker
import ads.playback.monitor.PeriodicCheckRunnable
import ads.player.VastErrorCode
import ads.podcast.PodcastManager
import android.content.Context
import android.net.Uri
import app.analytics.AnalyticsCustomData
import app.analytics.AnalyticsLifecycle
import app.util.AdPlayer
import macro.MacroContext
import moduleevents.ModuleEventWrapper
import obleno.core.AdUtils
import pal.PalNonceHandler
import quality.CacheLocation
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The podcast's ad-break manager: it plays its ads one after another on an [AdPlaybackController] and runs the
 * jobs of this package, posted on the main thread, from the player's callbacks. It is the public [AdManager],
 * configured by its [adManagerSettings], and the [PodcastManager] whose episode downloads [downloadManager] runs.
 */
class PodcastAdPlaybackHandler(
    context: Context,
    override var adManagerSettings: AdManagerSettings
) : AbstractAdPlaybackHandler(mutableListOf()), AdManager, PodcastManager, AdPlaybackController.Listener {

    val controller = AdPlaybackController(adManagerSettings.adPlayerInstance)
    val downloadManager = PodcastDownloadManager(context.applicationContext, this, null)
    val adModuleListeners: MutableCollection<ModuleEventListener> = CopyOnWriteArraySet()

    internal var active = false
    /** The ad whose media the player plays or loads; currentAdIndex is the ad that has started. */
    private var playingIndex = -1
    private var adBaseManagerListener: AdBaseManagerListener? = null
    private var adManagerListener: AdManagerListener? = null
    override var adBaseManagerAdapter: AdBaseManagerAdapter? = null
    override var analyticsLifecycle: AnalyticsLifecycle? = null
    override var analyticsCustomData: AnalyticsCustomData?
        get() = analyticsLifecycle?.customData
        set(value) {
            analyticsLifecycle = analyticsLifecycle?.let { AnalyticsLifecycle(value, it.id) } ?: AnalyticsLifecycle(value)
        }
    override var macroContext: MacroContext? = null
    override var continuousPlay: ContinuousPlayTracker? = null
    override var palNonceHandler: PalNonceHandler? = null
    override val videoViewId: Int? get() = adManagerSettings.videoViewId
    override val adPlayer: AdPlayer get() = controller.player
    override val currentTime: Double get() = adPlayer.currentTime
    override val verificationRunnable = PeriodicCheckRunnable(WeakReference(this))

    /** The player's callbacks that the controller does not report, each run as a job. */
    private val playerListener = object : AdPlayer.AdPlayerListener {
        override fun onLoading(trackIndex: Int?) = post { StartBufferingJob(this@PodcastAdPlaybackHandler).run() }
        override fun onLoadingFinished(trackIndex: Int?) = post { StopBufferingJob(this@PodcastAdPlaybackHandler).run() }
        override fun onBuffering() = post { BufferStallJob(this@PodcastAdPlaybackHandler).run() }
        override fun onBufferingFinished() = post { BufferRecoverJob(this@PodcastAdPlaybackHandler).run() }
        override fun onVolumeChanged(volume: Float) = post { VolumeChangedJob(this@PodcastAdPlaybackHandler, volume).run() }
        override fun onPlay() = post {
            startAd(playingIndex)
            VolumeSyncJob(this@PodcastAdPlaybackHandler).run()
        }
        override fun onTrackChanged(trackIndex: Int) = post {
            EndAdJob(this@PodcastAdPlaybackHandler).run()
            playingIndex = trackIndex
            startAd(trackIndex)
        }
        override fun onError(error: String) {}
        override fun onPause() {}
        override fun onResume() {}
        override fun onEnded() {}
        override fun onSeekToTrackEnd(trackIndex: Int) {}
    }

    init {
        controller.adBreakManager = this
        controller.listeners.add(this)
        adPlayer.addListener(playerListener)
        ModuleEventBroadcaster.adBaseManagerCreatedWith(this)
    }

    private fun post(job: () -> Unit) {
        mainHandler.post(job)
    }

    /** Adds [ad] to the end of the break. */
    override fun addAd(ad: ModuleAd) {
        adsList.add(ad)
        adStateList.add(AdStateEvent.AdStateScheduled)
        adStartedPlaying.add(false)
        adDurationList.add(ad.duration)
        notifyModuleEvent(ModuleEventWrapper(AdEvent2.AdEventType.ModuleEventType.AddAdEvent, this, ad))
        notifyEvent(AdEventData(AdStateEvent.AdStateScheduled, ad))
    }

    /** Chooses each ad's media by the settings, activates the break on its player and loads the first ad, or enqueues them all. */
    override fun prepare() {
        adPlayer.cacheAssetsHint = CacheLocation.ASSETS in adManagerSettings.cachePolicy
        adPlayer.enqueueEnabledHint = adManagerSettings.enqueueEnabled
        adsList.forEach { ad ->
            ad.assetQuality = adManagerSettings.assetQuality
            adManagerSettings.maxBitRate?.let { ad.preferredMaxBitRate = it }
        }
        active = true
        notifyEvent(AdEventData(AdStateEvent.AdStateActivated, null))
        startMonitoring()
        notifyEvent(AdEventData(AdEvent2.AdEventType.Other.Prepare, null))
        if (adManagerSettings.enqueueEnabled) {
            ads.mapNotNull { it.mediaUrlString }.forEachIndexed { index, url -> adPlayer.enqueue(url, index) }
            playingIndex = 0
            controller.latestUri = adsList.firstOrNull()?.mediaUrlString?.let(Uri::parse)
        } else {
            load(0, false)
        }
    }

    private fun load(index: Int, play: Boolean) {
        // The break passes over its extension ads, which only their ad's play-media action plays.
        if (adsList.getOrNull(index)?.adFormat == AdFormat.EXTENDED) return load(index + 1, play)
        playingIndex = index
        val url = adsList.getOrNull(index)?.mediaUrlString?.let(Uri::parse) ?: return
        if (play) controller.play(url) else {
            controller.latestUri = url
            adPlayer.load(url.toString())
        }
    }

    override fun play() = adPlayer.play()

    override fun pause() = adPlayer.pause()

    override fun resume() = adPlayer.play()

    /** The ad that started is skipped (one that did not start is asked to be), and the next ad plays. */
    override fun skipAd() {
        if (currentAdIndex == -1) return
        adStateList[currentAdIndex] = if (adStartedPlaying[currentAdIndex]) AdStateEvent.AdStateSkipped else AdStateEvent.AdStateSkipRequested
        checkNow()
        continuousPlay?.stopRecordingContinuousPlay()
        checkNow()
        reportCurrentAdState()
        endCurrentAd()
        if (adManagerSettings.enqueueEnabled) adPlayer.seekToTrackEnd() else load(currentAdIndex + 1, true)
    }

    /** Ends the break: the player stops and the ads are dropped. */
    override fun reset() {
        endCurrentAd()
        stopMonitoring()
        active = false
        adPlayer.reset()
        adsList.clear()
        adStateList.clear()
        adStartedPlaying.clear()
        adDurationList.clear()
        currentAdIndex = -1
        playingIndex = -1
        continuousPlay = null
        impressionsAndTrackingsReporting.cleanup()
        playHeadTracker.cleanup()
        notifyEvent(AdEventData(AdStateEvent.AdStateDeactivated, null))
    }

    /** The ad at [index] has begun to play: its impressions fire and its positions are watched from here. */
    private fun startAd(index: Int) {
        if (!active || index == currentAdIndex || index !in adsList.indices) return
        currentAdIndex = index
        val ad = adsList[index]
        systemVolume = getMasterVolume()
        isMute = adPlayer.volume == 0f || systemVolume == 0
        continuousPlay = ContinuousPlayTracker(adPlayer)
        playHeadTracker.cleanup()
        updateAdState(AdStateEvent.AdStateStarted)
        playHeadTracker.newPositionReached(PositionEventType.PositionReachedEvent)?.let { notifyPositionsReached(it) }
        adStartedPlaying[index] = true
        if (adDurationList[index] == null) adDurationList[index] = adPlayer.duration
        playHeadTracker.addProgressPositions(ad, currentAdDuration)
        continuousPlay?.startRecordingContinuousPlay()
        updateAdState(AdStateEvent.AdStateCompleted)
        impressionsAndTrackingsReporting.reportImpressions(this, ad, isAdFiringEnabled(index))
    }

    private fun updateAdState(state: AdStateEvent) {
        adStateList[currentAdIndex] = state
        notifyEvent(AdEventData(state, adsList[currentAdIndex]))
    }

    internal fun endCurrentAd() {
        if (currentAdIndex == -1 || adStateList[currentAdIndex] == AdStateEvent.AdStateIdle) return
        checkNow()
        continuousPlay?.stopRecordingContinuousPlay()
        checkNow()
        if (adStartedPlaying[currentAdIndex]) updateAdState(AdStateEvent.AdStateSkippable)
        updateAdState(AdStateEvent.AdStateIdle)
    }

    /** Reports the error against the ad whose media the player plays, and fires that ad's VAST error URLs. */
    internal fun notifyError(error: String?, vastErrorCode: VastErrorCode?) {
        val ad = adsList.getOrNull(playingIndex)
        val playerError = Error(error ?: vastErrorCode?.errorDescription() ?: "Unknown error")
        ad?.let { impressionsAndTrackingsReporting.reportErrors(this, it, vastErrorCode, isAdFiringEnabled(playingIndex)) }
        val event = AdEventData(AdUtils.getErrorEventTypeFromPlayer(adPlayer), ad)
        adBaseManagerListener?.onEventErrorReceived(this, event, playerError)
        adManagerListener?.onEventErrorReceived(this, ad, playerError)
        adModuleListeners.forEach { it.onEventErrorReceived(this, event, playerError) }
    }

    /** The device volume is read again, as mute and unmute depend on it too. */
    internal fun onVolumeChanged(volume: Float) {
        systemVolume = getMasterVolume()
    }

    /** The playing ad's play-media action: the ad pauses and the break's extension ad plays on the extended player. */
    internal fun extendAd() {
        val url = adsList.firstOrNull { it.adFormat == AdFormat.EXTENDED }?.mediaUrlString ?: return
        pause()
        controller.isPlayingExtendedAd = true
        controller.extendedPlayer.enqueue(url, 0)
        controller.extendedPlayer.play()
    }

    /** Drops the extended ad that the controller played beside the break. */
    internal fun removeExtendedAd() {
        val index = adsList.indexOfFirst { it.adFormat == AdFormat.EXTENDED }
        if (index == -1) return
        listOf(adsList, adStateList, adStartedPlaying, adDurationList).forEach { it.removeAt(index) }
        if (currentAdIndex >= index) currentAdIndex -= 1
        if (playingIndex >= index) playingIndex -= 1
    }

    override fun isAdFiringEnabled(index: Int) = index in adsList.indices

    override fun notifyEvent(event: AdEvent2) {
        adBaseManagerListener?.onEventReceived(this, event)
        adManagerListener?.onEventReceived(this, event)
        adModuleListeners.forEach { it.onEventReceived(this, event) }
    }

    override fun notifyModuleEvent(event: ModuleEvent) {
        adModuleListeners.forEach { it.onModuleEventReceived(this, event) }
    }

    override fun onError(controller: AdPlaybackController, error: Error) = post { NotifyErrorJob(this, error.message ?: "").run() }

    override fun didPausePlayingUrl(controller: AdPlaybackController, url: Uri) = post { PausePlaybackJob(this).run() }

    override fun didResumePlayingUrl(controller: AdPlaybackController, url: Uri) = post { ResumePlaybackJob(this).run() }

    /** The ad ends; in load mode the next ad plays. */
    override fun didFinishPlayingUrl(controller: AdPlaybackController, url: Uri) = post {
        EndAdJob(this).run()
        if (active && !adManagerSettings.enqueueEnabled && playingIndex + 1 < adsList.size) load(playingIndex + 1, true)
    }

    override fun onPlayHeadReport(controller: AdPlaybackController, currentTime: Double, duration: Double) {}

    override fun setAdapter(adapter: AdBaseManagerAdapter) {
        adBaseManagerAdapter = adapter
    }

    override fun removeAdBaseManagerAdapter() {
        adBaseManagerAdapter = null
    }

    override fun setListener(listener: AdBaseManagerListener) {
        adBaseManagerListener = listener
    }

    override fun removeAdBaseManagerListener() {
        adBaseManagerListener = null
    }

    override fun setListener(listener: AdManagerListener?) {
        adManagerListener = listener
    }

    override fun removeAdManagerListener() {
        adManagerListener = null
    }
}
