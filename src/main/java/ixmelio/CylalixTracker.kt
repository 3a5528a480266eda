/*
 * Wraps one ad session, built at construction, with its ad-event and media-event objects; when any
 * of them is null, calls on it are skipped and an error analytics event is logged during
 * construction. Lifecycle is held in isStarted and isFinished: startTracking opens the session and
 * replays queued interactions, and shutDown finishes it. Impressions are sent at most once and
 * only while the session is active, and interactions that arrive before the start wait in
 * pendingStates. Playback events go to the media events whatever the state, and most outcomes are
 * also reported as analytics events through AdSdkCore.
 */
package ixmelio

import com.obleno.common.analytics.AnalyticsEvent
import ads.core.AdSdkCore
import obleno.core.AdUtils
import app.analytics.AnalyticsListenerRegistry
import app.util.PlayerErrorSource
import adsession.AdSession
import adsession.CreativeType
import adsession.ImpressionType
import adsession.VerificationScriptResource
import logging.DefaultLogger
import media.InteractionType
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sends player events to the CYLALIX ad session. Every on* method is posted to the main-thread
 * scope, so the calls reach CYLALIX in the order they were made.
 */
@Suppress("LargeClass")
abstract class CylalixTracker(
    cylalixAdSessionFactory: CylalixAdSessionFactory,
    cylalixAdEventsFactory: CylalixAdEventsFactory,
    cylalixMediaEventsFactory: CylalixMediaEventsFactory,
    verificationScriptResources: List<VerificationScriptResource>,
    cylalixTrackerData: CylalixTrackerData,
    internal val creativeType: CreativeType,
    impressionType: ImpressionType
) {
    companion object {
        const val TAG = "CylalixTracker"
    }

    /**
     * Set by startTracking and shutDown; together they give three states that notStarted and
     * isSessionActive read: not started, active (started and not finished) and finished.
     */
    internal var isStarted: Boolean = false
    internal var isFinished: Boolean = false
    /**
     * Set once an impression attempt on an active session completes without throwing, so a
     * rejected or failed attempt can be retried by a later onImpression.
     */
    internal var sentImpression: Boolean = false

    /**
     * Properties initialise in declaration order, so this must stay above adEvents and
     * mediaEvents; a null session makes both of them null and logs both bad-events errors.
     */
    internal val adSession: AdSession? = cylalixAdSessionFactory.createNative(
        verificationScriptResources,
        creativeType,
        impressionType
    )

    internal val adEvents: CylalixAdEvents? =
        adSession?.let { cylalixAdEventsFactory.create(it) } ?: run { logBadAdEvents(); null }
    internal val mediaEvents =
        adSession?.let { cylalixMediaEventsFactory.create(it) } ?: run { logBadMediaEvents(); null }
    /**
     * Each launch is queued to the main thread and runs in submission order. An exception escaping
     * a launched block cancels the scope's Job, after which later launches do not run.
     */
    internal val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + CoroutineName(TAG))

    internal val skipDelaySec: Float = cylalixTrackerData.skipDelaySeconds

    private fun logBadAdEvents() {
        val params = mutableMapOf<String, String>()
        val analyticsEvent = AnalyticsEvent(
            "cylalix-bad-adEvents",
            "CYLALIX",
            AnalyticsListenerRegistry.LogLevel.ERROR,
            params
        )
        AdSdkCore.analytics?.log(analyticsEvent)
    }

    internal fun logAdLoadedError() {
        val params = mutableMapOf<String, String>()
        params["error"] =
            PlayerErrorSource.ErrorCode.MISSING_OMID_AD_EVENTS.rawValue.toString()
        val analyticsEvent = AnalyticsEvent(
            "cylalix-adLoaded-error",
            "CYLALIX",
            AnalyticsListenerRegistry.LogLevel.ERROR,
            params
        )
        AdSdkCore.analytics?.log(analyticsEvent)
    }

    internal fun logAdLoadedOk() {
        val analyticsEvent = AnalyticsEvent(
            "cylalix-adLoaded-ok",
            "CYLALIX",
            AnalyticsListenerRegistry.LogLevel.INFO,
            emptyMap()
        )
        AdSdkCore.analytics?.log(analyticsEvent)
    }

    internal fun logImpressionError() {
        val params = mutableMapOf<String, String>()
        params["error"] =
            PlayerErrorSource.ErrorCode.AD_SESSION_FINISHED_OR_IMPRESSION_ALREADY_SENT.rawValue.toString()
        val analyticsEvent = AnalyticsEvent(
            "cylalix-impression-error",
            "CYLALIX",
            AnalyticsListenerRegistry.LogLevel.ERROR,
            params
        )
        AdSdkCore.analytics?.log(analyticsEvent)
    }

    internal fun logImpressionOk() {
        val params = mutableMapOf<String, String>()
        val analyticsEvent = AnalyticsEvent(
            "cylalix-impression-ok",
            "CYLALIX",
            AnalyticsListenerRegistry.LogLevel.INFO,
            params
        )
        AdSdkCore.analytics?.log(analyticsEvent)
    }

    private fun logSessionFinish() {
        val analyticsEvent = AnalyticsEvent(
            "cylalix-adSession-finish",
            "CYLALIX",
            AnalyticsListenerRegistry.LogLevel.INFO,
            emptyMap()
        )
        AdSdkCore.analytics?.log(analyticsEvent)
    }

    /**
     * Runs on the caller's thread with no session-state check; onPlayerVolumeChange is the path
     * that posts it to the main scope.
     */
    internal fun handleVolumeChange(newVolume: Float) {
        DefaultLogger.i(TAG, "handleVolumeChange() Calling CYLALIX audioEvents.volumeChange(newVolume = [$newVolume])")
        mediaEvents?.volumeChange(newVolume)
    }

    private fun logBadMediaEvents() {
        val params = mutableMapOf<String, String>()
        val analyticsEvent = AnalyticsEvent(
            "cylalix-bad-media-events",
            "CYLALIX",
            AnalyticsListenerRegistry.LogLevel.ERROR,
            params
        )
        AdSdkCore.analytics?.log(analyticsEvent)
    }

    fun logSessionStartError() {
        val params = mutableMapOf<String, String>()
        params["error"] =
            PlayerErrorSource.ErrorCode.MISSING_VIDEO_VIEW_IN_OMID_AD_SESSION_ERROR.rawValue.toString()
        val analyticsEvent = AnalyticsEvent(
            "cylalix-adSession-start-error",
            "CYLALIX",
            AnalyticsListenerRegistry.LogLevel.ERROR,
            params
        )
        AdSdkCore.analytics?.log(analyticsEvent)
    }

    /**
     * Holds interactions received before startTracking; it is typed Any, so startTracking checks
     * each entry's type when replaying.
     */
    internal val pendingStates = ArrayList<Any>()

    open fun onLifecycleDestroy() {}

    /**
     * Any Exception from AdLoadedAction, which receives this coroutine's scope and the tracker, is
     * logged as an adLoaded error instead of escaping the scope.
     */
    fun onLoaded(skipOffset: Double, autoPlay: Boolean) {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "loaded() Calling CYLALIX adEvents.loaded() skipOffset: $skipOffset, autoPlay: $autoPlay")
            try {
                AdLoadedAction(this, this@CylalixTracker, skipOffset, autoPlay)()
            } catch (ex: Exception) {
                logAdLoadedError()
            }
        }
    }

    /**
     * Playback events like this one go straight to mediaEvents without checking isStarted or
     * isFinished, unlike impressions and interactions.
     */
    fun onFirstQuartile() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "firstQuartile() Calling mediaEvents.firstQuartile()")
            mediaEvents?.firstQuartile()
        }
    }

    fun onImpression() {
        coroutineScope.launch {
            // State is read when the block runs, not when onImpression is called: if onImpression
            // and then startTracking are called on the main thread, the queued block runs
            // afterwards and finds the session active.
            if (!sentImpression) {
                DefaultLogger.i(TAG, "impression() Calling impressionEvents.impressionOccurred()")
                try {
                    // An inactive session logs an error and leaves sentImpression false; an
                    // exception from impressionOccurred is swallowed and also leaves it false.
                    if (isSessionActive) {
                        adEvents?.run { impressionOccurred(); logImpressionOk() }
                        sentImpression = true
                    } else {
                        logImpressionError()
                    }
                } catch (ex: Exception) {
                    // Tracking failures are ignored
                }
            }
        }
    }

    fun onMidpoint() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "midpoint() Calling mediaEvents.midpoint()")
            mediaEvents?.midpoint()
        }
    }

    fun onPause() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "handlePause() Calling mediaEvents.pause()")
            mediaEvents?.pause()
        }
    }

    fun onResume() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "handleResume() Calling mediaEvents.resume()")
            mediaEvents?.resume()
        }
    }

    fun onSkip() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "handleSkip() Calling mediaEvents.skipped()")
            mediaEvents?.skipped()
        }
    }

    /**
     * Duration is narrowed from Double to Float before it reaches mediaEvents.start.
     */
    fun onStart(duration: Double, volume: Float) {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "handleStart() Calling CYLALIX mediaEvents.start(d: = [$duration], v: = [$volume])")
            mediaEvents?.start(duration.toFloat(), volume)
        }
    }

    fun onThirdQuartile() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "thirdQuartile() Calling mediaEvents.thirdQuartile()")
            mediaEvents?.thirdQuartile()
        }
    }

    fun onPlayerVolumeChange(volume: Float) {
        coroutineScope.launch {
            handleVolumeChange(volume)
        }
    }

    fun onUserInteraction(interactionType: InteractionType) {
        coroutineScope.launch {
            processInteractionType(interactionType)
        }
    }

    fun onComplete() {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "complete() Calling mediaEvents.complete()")
            mediaEvents?.complete()
        }
    }

    /**
     * With a session, the message goes to CylalixErrorCoroutine; without one, only the adLoaded
     * error event is logged.
     */
    fun onError(msg: String) {
        coroutineScope.launch {
            DefaultLogger.i(TAG, "error() Calling adSession?.error()")
            adSession?.let { CylalixErrorCoroutine(this@CylalixTracker, msg).run() } ?: logAdLoadedError()
        }
    }

    /**
     * Queued like the on* calls, so events posted earlier still reach the open session. isFinished
     * is set even without a session, so afterwards impressions log errors and interactions are
     * dropped.
     */
    fun shutDown() {
        coroutineScope.launch {
            DefaultLogger.d(TAG, "shutdown(): Calling CYLALIX adSession.finish()")
            adSession?.let {
                logSessionFinish()
                it.finish()
            }
            isFinished = true
            mediaEvents?.mediaEvents = null
        }
    }

    abstract fun onStartTracking(): Boolean

    /**
     * Runs synchronously on the caller's thread, not through the scope; isStarted is set even when
     * there is no session.
     */
    internal fun startTracking() {
        DefaultLogger.i(TAG, "startTracking(): Calling CYLALIX adSession?.start()")
        adSession?.apply {
            val analyticsEvent = AnalyticsEvent(
                "cylalix-adSession-start",
                "CYLALIX",
                AnalyticsListenerRegistry.LogLevel.INFO,
                emptyMap()
            )
            AdSdkCore.analytics?.log(analyticsEvent)
            start()
        }
        // isStarted must be true before the replay, or processInteractionType would add each entry
        // back to pendingStates while the list is iterated and throw
        // ConcurrentModificationException. Two taps queued before the start reach
        // adUserInteraction in arrival order.
        isStarted = true

        for (state in pendingStates) {
            if (state is InteractionType) {
                processInteractionType(state)
            } else {
                // In debuggable builds an unknown entry throws before clear(), so the entries stay
                // queued; in other builds it is logged and skipped.
                if (AdUtils.isDebuggable()) {
                    throw IllegalArgumentException("Unknown pending state: [$state]")
                } else {
                    DefaultLogger.d(TAG, "Unknown pending state: [$state]")
                }
            }
        }
        pendingStates.clear()
    }

    internal fun notStarted(): Boolean = !isStarted && !isFinished

    internal val isSessionActive: Boolean
        get() = isStarted && !isFinished

    /**
     * A tracker finished without ever starting drops interactions too, since notStarted also needs
     * isFinished to be false.
     */
    internal fun processInteractionType(interactionType: InteractionType) {
        if (notStarted()) {
            pendingStates.add(interactionType)
        } else if (isSessionActive) {
            mediaEvents?.adUserInteraction(interactionType)
        } else {
            DefaultLogger.d(TAG, "Dropping InteractionType: $interactionType as the ad session is finished")
        }
    }
}
