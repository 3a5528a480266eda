package app.cylalix

import android.content.Context
import ads.core.AdSdkCore
import ads.vast.InlineAd
import ads.vast.VastVerification
import app.analytics.AnalyticsListenerRegistry
import app.util.PlayerErrorSource
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.cylalix.plugin.OmidPartner
import com.obleno.cylalix.plugin.internal.CylalixModelInterface
import adsession.CreativeType
import logging.DefaultLogger
import ixmelio.OmidJsLoader
import ixmelio.CylalixAdEventsFactory
import ixmelio.CylalixAdSessionFactory
import ixmelio.CylalixMediaEventsFactory
import ixmelio.CylalixTracker
import ixmelio.CylalixTrackerData
import ixmelio.CylalixTrackerFactory
import ixmelio.CylalixUtil
import app.util.SdkUtils
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * This class is responsible of tracking events for a single OM SDK Session (one ad)
 */
internal class CylalixTrackingModel(val context: Context?) : CylalixModelInterface {
    private val logTag = "CylalixModel"

    /** Is current object initialized */
    internal var isInitialized: Boolean = false

    /** Listener List */
    internal var listenerList: CopyOnWriteArrayList<WeakReference<CylalixModelInterface.Listener>> = CopyOnWriteArrayList()

    /** Factories for audio and video to manage Cylalix session */
    internal var cylalixAudioTrackerFactory: CylalixTrackerFactory? = null
    internal var cylalixVideoTrackerFactory: CylalixTrackerFactory? = null

    /** Current tracker instance */
    internal var cylalixTracker: CylalixTracker?= null

    /**
     * Initialize the Cylalix Model
     */
    override fun initialize() {
        // Only sets the flag; repeated calls do nothing. The factories are built separately by
        // setupCylalixFactories.
        if (isInitialized) {
            return
        }
        isInitialized = true
    }

    override fun setupCylalixFactories() {
        // Without a context both factories stay null. setupAndStartCylalixTracking then creates no
        // tracker, and every event forward does nothing.
        val context = this.context ?: return

        // Implementation of OmidJsLoader
        val omidJsLoader = OmidJsLoader(context)

        //Setup an CylalixAdSessionFactory shared by Audio and Video Tracking
        val adSessionFactory = CylalixAdSessionFactory(OmidPartner.partner, omidJsLoader, context)


        //Setup an CylalixTrackerFactory for Audio Tracking
        cylalixAudioTrackerFactory =
            CylalixTrackerFactory(adSessionFactory, CylalixAdEventsFactory, CylalixMediaEventsFactory, CreativeType.AUDIO)

        //Setup an CylalixTrackerFactory for Video Tracking
        cylalixVideoTrackerFactory =
            CylalixTrackerFactory(adSessionFactory, CylalixAdEventsFactory, CylalixMediaEventsFactory, CreativeType.VIDEO)
    }

    /**
     * Initialize all registered listeners
     */
    fun initializeListeners() {
        // Listeners are notified only while initialized. Entries whose listener has been collected
        // are skipped.
        if (!isInitialized) {
            return
        }

        listenerList.forEach {
            it.get()?.onInitializationFinish()
        }
    }

    /**
     * Cleanup the Cylalix Model
     */
    override fun cleanup() {
        // Does nothing unless initialized. It drops the listeners and both factories, and shuts
        // down the tracker, so setupCylalixFactories must run again before tracking another ad.
        if (!isInitialized) {
            return
        }
        isInitialized = false

        listenerList.clear()
        cylalixAudioTrackerFactory = null
        cylalixVideoTrackerFactory = null
        cylalixTracker?.shutDown()
        cylalixTracker = null
    }

    /**
     * Adds a listener to the listenerList
     */
    override fun addListener(listener: CylalixModelInterface.Listener) {
        // clears old un-used listeners
        listenerList.forEach {
            // CopyOnWriteArrayList iterates over a snapshot, so removing inside forEach does not
            // throw ConcurrentModificationException.
            if (it.get() == null) {
                listenerList.remove(it)
            }
        }

        listenerList.forEach {
            // Matching uses equals, so a listener already present is not added twice.
            if (it.get() == listener) {
                return
            }
        }

        listenerList.add(WeakReference(listener))
    }

    /**
     * Remove a listener from list
     */
    override fun removeListener(listener: CylalixModelInterface.Listener) {
        // clears old un-used listeners
        listenerList.forEach {
            if (it.get() == null) {
                listenerList.remove(it)
            }
        }

        listenerList.forEach {
            // Every entry equal to the listener is removed, not just the first.
            if (it.get() == listener) {
                listenerList.remove(it)
            }
        }
    }

    /**
     * This method sets up the Cylalix Tracking for a vast Ad and calls onLoaded() and onStart() immediately
     *
     * @param allVastVerifications Verification list
     * @param adType Can be either AUDIO or VIDEO
     * @param adId AdId needed for setting up the cylalix
     * @param skipDelaySeconds if adSkipOffset in VastInLine isn't null, pass that value here
     * @param duration Ad duration
     * @param volume Ad volume
     * @param videoViewId Video view Id, only used if ad is Video
     *
     */
    override fun setupAndStartCylalixTracking(
        allVastVerifications: List<VastVerification>,
        adType: InlineAd.AdType,
        adId: String?,
        skipDelaySeconds: Double?,
        duration: Double,
        volume: Float,
        videoViewId: Int?
    ) {
        DefaultLogger.i(logTag, "setupCylalixTracking(): Setting up Cylalix audio tracking on current thread")

        try {
            // A tracker still running from the previous ad ends its session first.
            finishCylalixTracking()
            when(adType) {
                InlineAd.AdType.AUDIO -> {
                    // If the matching factory is null, the tracker becomes null. A null
                    // skipDelaySeconds is passed to the tracker data as Float.MAX_VALUE, while a
                    // value like 5.0 becomes 5f.
                    cylalixTracker = cylalixAudioTrackerFactory?.create(
                        verificationScriptResources = CylalixUtil.generateVerificationScriptResources(allVastVerifications),
                        cylalixTrackerData = getCylalixAudioTrackerData(adId, skipDelaySeconds)
                    )
                }

                InlineAd.AdType.VIDEO -> {
                    cylalixTracker = cylalixVideoTrackerFactory?.create(
                        verificationScriptResources = CylalixUtil.generateVerificationScriptResources(allVastVerifications),
                        cylalixTrackerData = getCylalixVideoTrackerData(adId, skipDelaySeconds, videoViewId)
                    )
                }

                else -> {}
            }

            // These four calls always run right after creation, in this order: start tracking,
            // loaded, impression, start.
            cylalixTracker?.onStartTracking()
            cylalixTracker?.onLoaded(duration, true)
            cylalixTracker?.onImpression()
            cylalixTracker?.onStart(duration, volume)

        } catch (e: Exception) {
            // Any failure in creation or in the calls above is logged as an analytics event, not
            // thrown. cylalixTracker keeps whatever was assigned before the failure.
            val message = SdkUtils.printStackTraceInString(e)

            val params = mutableMapOf<String, Any>()
            params["error"] = PlayerErrorSource.ErrorCode.UNABLE_TO_CREATE_CYLALIX_TRACKER.rawValue.toString()
            // The stack trace is cut to its first 200 characters.
            params["errorMessage"] = message.take(200)
            val analyticsEvent = AnalyticsEvent("cylalix-prepare-error", "CYLALIX", AnalyticsListenerRegistry.LogLevel.ERROR, params)
            // When AdSdkCore.analytics is null, the event is dropped.
            AdSdkCore.analytics?.log(analyticsEvent)
        }
    }

    /**
     * Do tracking for onMidpoint
     */
    override fun onMidpoint() {
        // This and the other event forwards do nothing while no tracker exists.
        cylalixTracker?.onMidpoint()
    }

    /**
     * Do tracking for onFirstQuartile
     */
    override fun onFirstQuartile() {
        cylalixTracker?.onFirstQuartile()
    }

    /**
     * Do tracking for onThirdQuartile
     */
    override fun onThirdQuartile() {
        cylalixTracker?.onThirdQuartile()
    }

    /**
     * Do tracking for onComplete
     */
    override fun onComplete() {
        cylalixTracker?.onComplete()
    }

    /**
     * Do tracking for onPause
     */
    override fun onPause() {
        cylalixTracker?.onPause()
    }

    /**
     * Do tracking for onResume
     */
    override fun onResume() {
        cylalixTracker?.onResume()
    }

    /**
     * Do tracking for onSkip
     */
    override fun onSkip() {
        cylalixTracker?.onSkip()
    }

    /**
     * Do tracking for onError
     */
    override fun onError(msg: String) {
        cylalixTracker?.onError(msg)
    }

    /**
     * Do tracking for onPlayerVolumeChange
     *
     * @param volume player's new volume
     */
    override fun onPlayerVolumeChange(volume: Float) {
        cylalixTracker?.onPlayerVolumeChange(volume)
    }

    /**
     * Forwards the lifecycle destroy event to the tracker
     */
    internal fun onLifecycleDestroy() {
        cylalixTracker?.onLifecycleDestroy()
    }

    /**
     * Shuts down and clears cylalix tracking model's tracker var
     */
    override fun finishCylalixTracking() {
        // The tracker is shut down before its reference is dropped. After that, every event
        // forward does nothing until tracking is set up again.
        cylalixTracker?.shutDown()
        cylalixTracker = null
    }

    /**
     * Returns object with adId and skipDelaySeconds
     */
    fun getCylalixAudioTrackerData(adId: String?, skipDelaySeconds: Double?) : CylalixTrackerData
        = CylalixTrackerData(adId, skipDelaySeconds?.toFloat() ?: Float.MAX_VALUE)

    /**
     * Returns object with adId, skipDelaySeconds and videoViewId
     */
    internal fun getCylalixVideoTrackerData(adId: String?, skipDelaySeconds: Double?, videoViewId: Int?) : CylalixTrackerData
        = CylalixTrackerData(adId, skipDelaySeconds?.toFloat() ?: Float.MAX_VALUE, videoViewId)
}
