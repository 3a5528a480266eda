package app.admanager

import ads.analytics.defaultAnalyticsParams
import adbase.AdBaseManagerAdapter
import adbase.AdBaseManagerListener
import adbase.AdEvent2
import adbase.AdEvent2.AdEventParamKey
import adbase.AdEvent2.AdEventType
import adbase.AdEvent2.AdEventType.AdStateEvent
import adbase.AdEvent2.AdEventType.PositionEventType
import ads.core.AdSdkCore
import macro.MacroContext
import macro.MacroContextSource
import ads.module.ModuleAd
import ads.module.ModuleEvent
import ads.module.ModuleEventListener
import moduleevents.ModuleEventWrapper
import pal.PalNonceHandler
import ads.playback.monitor.AbstractAdPlaybackHandler
import ads.playback.monitor.AdEventData
import ads.playback.monitor.ContinuousPlayTracker
import ads.playback.monitor.PeriodicCheckRunnable
import ads.player.VastErrorCode
import utils.toSecondsTimestamp
import obleno.core.AdUtils
import app.analytics.Analytics
import app.analytics.AnalyticsCustomData
import app.analytics.AnalyticsLifecycle
import app.useragent.ClientUserAgent
import app.util.AdPlayer
import app.util.PlayerErrorSource as AdPlayerError
import app.util.SdkUtils
import com.obleno.common.analytics.AnalyticsEvent
import java.lang.ref.WeakReference

/**
 * Drives ad state for one AdPlayer at a time. The per-ad lists (ads, adStateList,
 * adStartedPlaying, adDurationList, adFiringEnabledList) are parallel and indexed by
 * currentAdIndex, where -1 means no current ad.
 */
class AdManager : AbstractAdPlaybackHandler(mutableListOf()), AdPlayer.AdPlayerListener {

    internal var adBaseManagerListener: AdBaseManagerListener? = null
    override var analyticsLifecycle: AnalyticsLifecycle? = null
    override var analyticsCustomData: AnalyticsCustomData?
        get() = analyticsLifecycle?.customData
        set(value) {
            // A new lifecycle replaces the old one but keeps its id, so changing custom data does
            // not start a new analytics lifecycle. With no lifecycle yet, one is created with a
            // fresh id.
            analyticsLifecycle?.let {
                analyticsLifecycle = AnalyticsLifecycle(value, it.id)
            } ?: run {
                analyticsLifecycle = AnalyticsLifecycle(value)
            }
        }
    override var macroContext: MacroContext? = null
    override var continuousPlay: ContinuousPlayTracker? = null
    override var palNonceHandler: PalNonceHandler? = null
    override var videoViewId: Int? = null
    override var adBaseManagerAdapter: AdBaseManagerAdapter? = null
    override var adPlayer: AdPlayer? = null

    private var isListeningToAdPlayer = false
    private var adCount = 0
    internal var adManagerModuleListeners: HashSet<ModuleEventListener> = hashSetOf()
    private val adFiringEnabledList: MutableList<Boolean> = arrayListOf()
    private val companions: MutableMap<String, String> = mutableMapOf()
    /** The break's ads as they were added, in the order of their media in the player's playlist. */
    private val addedAds = mutableListOf<ModuleAd>()
    /** The playlist index of the media the player is loading, while it loads. */
    private var loadingIndex: Int? = null
    /** The current ad's play head while its media has ended and the player already plays the next. */
    private var endedAdPlayHead: Double? = null
    override val verificationRunnable: PeriodicCheckRunnable = PeriodicCheckRunnable(WeakReference(this))

    override fun addAd(adData: ModuleAd) {
        addedAds.add(adData)
        notifyModuleEvent(ModuleEventWrapper(AdEventType.ModuleEventType.AddAdEvent, this, adData))
    }

    internal fun activate(adPlayer: AdPlayer) {
        // Detach from the previous player first, otherwise its callbacks would keep reaching this
        // manager after the swap.
        if (isListeningToAdPlayer) {
            this.adPlayer?.removeListener(this@AdManager)
            isListeningToAdPlayer = false
        }

        this.adPlayer = adPlayer
        currentAdIndex = -1
        adCount = 0
        adStateList.clear()
        adStartedPlaying.clear()
        adDurationList.clear()
        adFiringEnabledList.clear()
        companions.clear()
        addedAds.clear()
        adsList.clear()

        continuousPlay = ContinuousPlayTracker(this.adPlayer)
        impressionsAndTrackingsReporting.cleanup()
        playHeadTracker.cleanup()

        notifyEvent(AdEventData(AdStateEvent.AdStateActivated, null))

        // Start listening only after state is reset and AdStateActivated is sent, so early
        // callbacks see a clean state.
        this.adPlayer?.addListener(this@AdManager)
        isListeningToAdPlayer = true

        startMonitoring()
    }

    fun addCompanion(adId: String, htmlData: String) {
        // Stored even when no matching ad exists yet, so insertAd can attach it later. A second
        // call for the same id replaces the earlier HTML.
        companions[adId] = htmlData
        val correspondingAd = ads.firstOrNull { it.id == adId }
        if (correspondingAd != null) {
            correspondingAd.addAdCompanion(htmlData)
            notifyEvent(AdEventData(AdStateEvent.AdStateCompanion, correspondingAd))
        }
    }

    fun addModuleListener(listener: ModuleEventListener) {
        adManagerModuleListeners.add(listener)
    }

    private fun updateAdState(adState: AdStateEvent) {
        val index = currentAdIndex
        // No-op when there is no current ad or the index is past the end of ads.
        if (index >= 0 && index <= ads.size - 1) {
            adStateList[currentAdIndex] = adState
            if (adState == AdStateEvent.AdStateCompleted) {
                // A completed ad counts as started, so a later end reports AdStateSkippable and a
                // skip reports AdStateSkipped.
                adStartedPlaying[currentAdIndex] = true
            }
            notifyEvent(AdEventData(adState, ads[currentAdIndex]))
        }
    }

    private fun endCurrentAd() {
        if (currentAdIndex != -1) {
            // Just to make sure... report the last chunk of continuous play...
            checkNow()
            continuousPlay?.stopRecordingContinuousPlay()
            checkNow()

            // Only ads that started playing pass through AdStateSkippable. Every ended ad then
            // goes to AdStateIdle.
            if (adStartedPlaying[currentAdIndex]) {
                updateAdState(AdStateEvent.AdStateSkippable)
            }

            updateAdState(AdStateEvent.AdStateIdle)
        }
    }

    internal fun deactivate() {
        // An ad already idle is not ended again, which would send a second AdStateIdle.
        if (currentAdIndex != -1 && adStateList[currentAdIndex] != AdStateEvent.AdStateIdle) {
            endCurrentAd()
        }

        currentAdIndex = -1
        adCount = 0
        adStateList.clear()
        adStartedPlaying.clear()
        adDurationList.clear()
        adFiringEnabledList.clear()
        companions.clear()
        addedAds.clear()
        adsList.clear()

        stopMonitoring()
        continuousPlay = null
        impressionsAndTrackingsReporting.cleanup()
        playHeadTracker.cleanup()

        // Must run before adPlayer is nulled, or the listener could no longer be removed.
        adPlayer?.removeListener(this@AdManager)
        isListeningToAdPlayer = false
        adPlayer = null

        // Sent last, after every list and tracker is reset.
        notifyEvent(AdEventData(AdStateEvent.AdStateDeactivated, null))
    }

    override fun getCurrentMacroContext(): MacroContext {
        val currentAdIndexPosition = currentAdIndex
        // The ad playhead is reported only while an ad is in progress, the content playhead otherwise
        val isAdInProgress = currentAdIndexPosition != -1 && adStateList[currentAdIndexPosition] != AdStateEvent.AdStateIdle

        val commonAdInfo = MacroContext(
            adPlayerTotalTime = adPlayer?.currentTime,
            timeToUse = if (isAdInProgress) {
                null
            } else {
                adPlayer?.currentTime
            },
            totalTime = if (isAdInProgress) {
                endedAdPlayHead ?: adPlayer?.currentTime
            } else {
                null
            },
            mediationUri = if (currentAdIndexPosition != -1) {
                ads[currentAdIndexPosition].mediaUrlString
            } else {
                null
            },
            adServingId = if (currentAdIndexPosition != -1) {
                ads[currentAdIndexPosition].inlineAd?.inLine?.adServingId
            } else {
                null
            },
            playerCapabilities = if (currentAdIndexPosition != -1) {
                adPlayer?.playerCapabilities
            } else {
                AdSdkCore.integratorContext?.contentPlayer?.playerCapabilities
            },
            playerState = if (currentAdIndexPosition != -1) {
                adPlayer?.playerState
            } else {
                AdSdkCore.integratorContext?.contentPlayer?.playerState
            },
            adType = if (currentAdIndexPosition != -1) {
                ads[currentAdIndexPosition].apparentAdType()
            } else {
                AdSdkCore.integratorContext?.adType
            },
            clientUa = ClientUserAgent.getClientUA(adPlayer),
            adCount = adCount,
            macroContextSource = MacroContextSource.SERVER_ON_BEHALF_OF_A_CLIENT
        )

        // updateContext is applied to the deepCopy result, never called on macroContext directly.
        // A null macroContext starts from an empty MacroContext.
        val copiedContext = SdkUtils.deepCopy(macroContext) ?: MacroContext()
        copiedContext.updateContext(commonAdInfo)
        return copiedContext
    }

    /**
     * Returns 0.0 while no player is attached.
     */
    override val currentTime: Double get() = adPlayer?.currentTime ?: 0.0

    /**
     * Plays the state sequence at once: Scheduled, Started, Finished, the start position, then
     * Completed; the later positions are reported as the ad plays. Each event's delay is uptime minus startUptime, e.g. inserted at uptime 1250 with
     * startUptime 1000 gives 250 ms. A null startUptime gives 0.
     */
    internal fun insertAd(ad: ModuleAd, adDuration: Double?, startUptime: Long?, firingEnabled: Boolean) {
        if (currentAdIndex != -1 && adStateList[currentAdIndex] != AdStateEvent.AdStateIdle) {
            endCurrentAd()
        }

        // Check if a companion was sent for it earlier
        ad.id?.let { id -> companions[id]?.let { ad.addAdCompanion(it) } }

        // Add ad info to most of the collections
        adsList.add(ad)
        // Adds one entry to each parallel list right after this, so all lists stay the same length
        // as ads.
        currentAdIndex += 1
        systemVolume = getMasterVolume()
        // Treated as muted if either the player volume is exactly 0 or the system volume is 0.
        isMute = adPlayer?.volume == 0f || systemVolume == 0
        adCount += 1
        adStateList.add(AdStateEvent.AdStateScheduled)
        adStartedPlaying.add(false)
        adDurationList.add(adDuration)
        adFiringEnabledList.add(firingEnabled)

        // Now perform usual stuff for activating and starting to play ad
        notifyEvent(
            AdEventData(
                type = adStateList[currentAdIndex],
                ad = ads[currentAdIndex],
                extraAdData = mapOf(AdEventParamKey.EVENT_DELAY_KEY.rawValue to (if (startUptime != null) SdkUtils.getUptimeMillis() - startUptime else 0L))
            )
        )

        // "Activate" ad
        continuousPlay = ContinuousPlayTracker(adPlayer)
        impressionsAndTrackingsReporting.cleanup()
        playHeadTracker.cleanup()

        // Point 1:  start the ad
        adStateList[currentAdIndex] = AdStateEvent.AdStateStarted
        notifyEvent(
            AdEventData(
                type = adStateList[currentAdIndex],
                ad = ads[currentAdIndex],
                extraAdData = mapOf(AdEventParamKey.EVENT_DELAY_KEY.rawValue to (if (startUptime != null) SdkUtils.getUptimeMillis() - startUptime else 0L))
            )
        )

        // Point 2:  finish the ad
        adStateList[currentAdIndex] = AdStateEvent.AdStateFinished
        notifyEvent(
            AdEventData(
                type = adStateList[currentAdIndex],
                ad = ads[currentAdIndex],
                extraAdData = mapOf(AdEventParamKey.EVENT_DELAY_KEY.rawValue to (if (startUptime != null) SdkUtils.getUptimeMillis() - startUptime else 0L))
            )
        )

        // Point 3:  notify the position-reached events
        playHeadTracker.newPositionReached(PositionEventType.PositionReachedEvent)?.let { positionsReached ->
            notifyPositionsReached(positionsReached)
        }

        // Point 4:  convert now completed ad into "completed"
        adStateList[currentAdIndex] = AdStateEvent.AdStateCompleted
        // Marked as started so a later skip reports AdStateSkipped rather than
        // AdStateSkipRequested.
        adStartedPlaying[currentAdIndex] = true

        // Point 5:  register the progress positions of the ad
        if (adDurationList[currentAdIndex] == null) {
            // Fall back to the player's duration
            adDurationList[currentAdIndex] = adPlayer?.duration
        }
        // Relies on the player-duration fallback above, so progress positions are registered with
        // a duration whenever the player reports one.
        playHeadTracker.addProgressPositions(ads[currentAdIndex], currentAdDuration)

        // Point 6:  start continuous play tracking
        val continuousPlayTimeMs = if (startUptime != null) {
            SdkUtils.getUptimeMillis() - startUptime
        } else {
            0L
        }
        // The elapsed milliseconds since startUptime become the starting point of continuous play,
        // so play already done before insertion is counted.
        continuousPlay?.startRecordingContinuousPlay(continuousPlayTimeMs.toSecondsTimestamp())

        // Point 7: report latest ad event for the time being, which is complete state
        notifyEvent(
            AdEventData(
                type = AdStateEvent.AdStateCompleted,
                ad = ads[currentAdIndex],
                extraAdData = mapOf(AdEventParamKey.EVENT_DELAY_KEY.rawValue to continuousPlayTimeMs)
            )
        )
        // Run a check right away
        checkNow()

        // Point 8:  report impression if applicable
        impressionsAndTrackingsReporting.reportImpressions(this, ads[currentAdIndex], adFiringEnabledList[currentAdIndex])
    }

    override fun isAdFiringEnabled(index: Int): Boolean {
        // An out-of-range index, including -1, reads as firing disabled.
        return adFiringEnabledList.getOrNull(index) ?: false
    }

    fun markCompanionOnAd(adId: String) {
        // No-op when no inserted ad has this id.
        ads.firstOrNull { it.id == adId }?.hasCompanion = true
    }

    override fun notifyEvent(event: AdEvent2) {
        // Send to "normal" listener
        adBaseManagerListener?.onEventReceived(this, event)

        // Send to module listeners
        for (moduleListener in adManagerModuleListeners) {
            // HashSet iteration order is unspecified, and its iterator fails fast. Module
            // listeners must not add or remove module listeners from inside this callback.
            moduleListener.onEventReceived(this, event)
        }
    }

    override fun notifyModuleEvent(moduleEvent: ModuleEvent) {
        for (moduleListener in adManagerModuleListeners) {
            moduleListener.onModuleEventReceived(this, moduleEvent)
        }
    }

    private fun notifyError(error: String?, vastErrorCode: VastErrorCode?) {
        // Precedence is the explicit message, then the VAST code's description, then "Unknown
        // error".
        val errorMessage = error ?: vastErrorCode?.errorDescription() ?: "Unknown error"

        // The error concerns the ad whose media was loading when it came, else the current ad
        val currentAd = loadingIndex?.let { addedAds.getOrNull(it) } ?: ads.getOrNull(currentAdIndex)

        // Log the error to analytics
        val params = LinkedHashMap<String, Any>()
        params.putAll(defaultAnalyticsParams(this, currentAd, null).mapNotNull { (key, value) -> value?.let { key to it } })
        params["error"] = AdPlayerError.ErrorCode.PLAYBACK_ERROR.rawValue.toString()
        // Capped at 200 characters.
        params["errorMessage"] = errorMessage.take(200)
        // Falls back to GENERAL_LINEAR_ERROR when no VAST code was given.
        params["vastError"] = (vastErrorCode ?: VastErrorCode.GENERAL_LINEAR_ERROR).toInt().toString()
        val customParams = analyticsLifecycle?.customData?.params?.toMap()
        val analyticsEvent = AnalyticsEvent("ad-manager-error", "ADREN", Analytics.Level.ERROR, params, customParams)
        // Analytics are logged even with no current ad. Tracking and listener dispatch below need
        // one.
        AdSdkCore.analytics?.log(analyticsEvent)

        // Report and dispatch the error for its ad
        if (currentAd != null) {
            impressionsAndTrackingsReporting.reportErrors(this, currentAd, vastErrorCode, adFiringEnabledList.getOrNull(ads.indexOf(currentAd)) ?: true)
            val playerError = Error(errorMessage)
            val errorEvent = AdEventData(AdUtils.getErrorEventTypeFromPlayer(adPlayer), currentAd)
            adBaseManagerListener?.onEventErrorReceived(this, errorEvent, playerError)
            for (moduleListener in adManagerModuleListeners) {
                moduleListener.onEventErrorReceived(this, errorEvent, playerError)
            }
        }
    }

    /**
     * Sends the events of the state the current ad is now in, as its player tells it: paused, resumed, buffering
     * or buffering ended. A state that has not changed is not sent again, and an ad that ended or was skipped
     * keeps its state.
     */
    private fun sendEventsForCurrentAdState() {
        val state = adStateList.getOrNull(currentAdIndex) ?: return
        if (state == AdStateEvent.AdStateIdle || state == AdStateEvent.AdStateSkipped || state == AdStateEvent.AdStateSkipRequested) return
        val now = when (adPlayer?.status()) {
            AdPlayer.Status.PAUSED -> AdStateEvent.AdStatePaused
            AdPlayer.Status.PLAYING -> if (state == AdStateEvent.AdStatePaused) AdStateEvent.AdStateResumed else state
            AdPlayer.Status.BUFFERING -> AdStateEvent.AdStateBuffering
            AdPlayer.Status.BUFFERING_FINISHED -> AdStateEvent.AdStateBufferingEnded
            else -> state
        }
        if (now != state) {
            adStateList[currentAdIndex] = now
            reportCurrentAdState()
        }
    }

    override fun onBuffering() {
        // Each player callback goes through runIfOnMainThread. The isListeningToAdPlayer check
        // drops callbacks arriving after deactivate.
        AdUtils.runIfOnMainThread {
            if (isListeningToAdPlayer) {
                sendEventsForCurrentAdState()
            }
        }
    }

    override fun onBufferingFinished() {
        AdUtils.runIfOnMainThread {
            if (isListeningToAdPlayer) {
                sendEventsForCurrentAdState()
            }
        }
    }

    override fun onEnded() {
        AdUtils.runIfOnMainThread {
            if (isListeningToAdPlayer) {
                endCurrentAd()
            }
        }
    }

    override fun onError(error: String) {
        AdUtils.runIfOnMainThread {
            if (isListeningToAdPlayer) {
                notifyError(error, null)
            }
        }
    }

    override fun onLoading(trackIndex: Int?) {
        loadingIndex = trackIndex
        AdUtils.runIfOnMainThread {
            if (isListeningToAdPlayer) {
                sendEventsForCurrentAdState()
            }
        }
    }

    override fun onLoadingFinished(trackIndex: Int?) {
        // Another media may have started loading since, and an error then is its own.
        if (loadingIndex == trackIndex) loadingIndex = null
        AdUtils.runIfOnMainThread {
            if (isListeningToAdPlayer) {
                sendEventsForCurrentAdState()
            }
        }
    }

    override fun onPause() {
        AdUtils.runIfOnMainThread {
            if (isListeningToAdPlayer) {
                sendEventsForCurrentAdState()
            }
        }
    }

    override fun onPlay() {
    }

    override fun onResume() {
        AdUtils.runIfOnMainThread {
            if (isListeningToAdPlayer) {
                sendEventsForCurrentAdState()
            }
        }
    }

    override fun onSeekToTrackEnd(trackIndex: Int) {
    }

    /**
     * The player went on to the next media because the current ad's ended: the ad's positions not yet
     * reported are reached at its end, as the player's time is now the next media's.
     */
    override fun onTrackChanged(trackIndex: Int) {
        AdUtils.runIfOnMainThread {
            if (isListeningToAdPlayer && currentAdIndex != -1 && adStateList[currentAdIndex] != AdStateEvent.AdStateIdle) {
                endedAdPlayHead = currentAdDuration
                playHeadTracker.newPositionReached(PositionEventType.Complete)?.let { notifyPositionsReached(it) }
                endedAdPlayHead = null
            }
        }
    }

    override fun onVolumeChanged(volume: Float) {
        AdUtils.runIfOnMainThread {
            // The base listener handling runs even when not listening. Only the volume events are
            // gated.
            super<AdPlayer.AdPlayerListener>.onVolumeChanged(volume)
            if (isListeningToAdPlayer) {
                reportVolumeChange(volume)
            }
        }
    }

    override fun removeAdBaseManagerAdapter() {
        adBaseManagerAdapter = null
    }

    override fun removeAdBaseManagerListener() {
        adBaseManagerListener = null
    }

    override fun setAdapter(adapter: AdBaseManagerAdapter) {
        adBaseManagerAdapter = adapter
    }

    override fun setListener(listener: AdBaseManagerListener) {
        adBaseManagerListener = listener
    }

    override fun skipAd() {
        // No-op when no ad has been inserted since activation.
        if (currentAdIndex == -1) {
            return
        }

        // An ad that already started playing is marked skipped, otherwise a skip is requested
        if (adStartedPlaying[currentAdIndex]) {
            adStateList[currentAdIndex] = AdStateEvent.AdStateSkipped
        } else {
            adStateList[currentAdIndex] = AdStateEvent.AdStateSkipRequested
        }
        // Checked once with the new skip state, and again after continuous play stops, so both
        // changes are picked up.
        checkNow()

        // Stop recording continuous play
        continuousPlay?.stopRecordingContinuousPlay()
        checkNow()
        reportCurrentAdState()
    }
}
