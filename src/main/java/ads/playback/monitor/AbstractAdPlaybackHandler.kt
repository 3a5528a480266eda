/*
 * Tracks playback of a list of ads and turns it into position events and mute and unmute
 * trackings. startMonitoring posts verificationRunnable on the main looper, and it calls checkNow
 * and checkVolume every VERIFICATION_PERIOD. checkNow asks continuousPlay for a verified played
 * time and turns it into a fraction of the current ad's duration. playHeadTracker then picks the
 * positions crossed, and each one goes out through notifyEvent and
 * impressionsAndTrackingsReporting. The per-ad lists share the index currentAdIndex, where -1
 * means no current ad, and subclasses supply event delivery, firing rules and the manager's
 * collaborators.
 */
package ads.playback.monitor

import adbase.AdBaseManagerAdapter
import adbase.AdBaseManagerListener
import adbase.AdEvent2
import adbase.AdFormat
import ads.core.AdSdkCore
import moduleevents.ModuleEventWrapper
import logging.Logger
import macro.MacroContext
import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import ads.module.ModuleEvent
import pal.PalNonceHandler
import ads.state.isActivePlaying
import ads.vast.TrackingEvent
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import app.ads.impl.ImpressionsAndTrackingsReporting
import app.analytics.AnalyticsCustomData
import app.analytics.AnalyticsLifecycle
import app.util.AdPlayer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * Keeps track of ad playback and pushes the matching events. Its responsibilities are
 * 1. To keep track of ad play progress and push quartile notifications accordingly
 * 2. To keep track of volume changes and notify TrackingEvent.EventType.MUTE and TrackingEvent.EventType.UNMUTE accordingly
 */
abstract class AbstractAdPlaybackHandler(val adsList: MutableList<ModuleAd>) : ContinuousPlayMonitor, AdBaseManagerForModules {

    /**
     * Index into adsList and the parallel per-ad lists; -1 means no ad is current, which makes the
     * state, position and duration code return early or yield 0.0.
     */
    internal var currentAdIndex = -1
    /**
     * Prefers a recorded duration for the current ad, then the ad's own duration, then 0.0;
     * getOrNull covers both an index past the list's end and a null entry, and a 0.0 result makes
     * checkCurrentAdQuartiles skip all position checks.
     */
    internal val currentAdDuration: Double
        get() = when (currentAdIndex) {
            -1 -> 0.0
            else -> adDurationList.getOrNull(currentAdIndex) ?: (adsList.getOrNull(currentAdIndex)?.duration ?: 0.0)
        }
    internal val adDurationList = mutableListOf<Double?>()
    /**
     * State of each ad by index; an AdStateUnknown entry suppresses position events for that ad,
     * and a missing entry makes reportCurrentAdState do nothing.
     */
    internal val adStateList = mutableListOf<AdEvent2.AdEventType.AdStateEvent>()

    /**
     * Whether each ad has begun playing; together with an active-playing state it gates the MUTE
     * and UNMUTE trackings.
     */
    internal val adStartedPlaying = mutableListOf<Boolean>()

    /**
     * Last known mute state; while it is null neither branch of reportVolumeChange matches, so
     * that method never moves it away from null.
     */
    internal var isMute: Boolean? = null
    /**
     * System stream volume checked against zero in reportVolumeChange; zero here counts as muted
     * whatever the player volume is.
     */
    internal var systemVolume = 0

    /**
     * Builds a fresh list of only the NORMAL-format ads on each access, so changes to the returned
     * list do not reach adsList.
     */
    override val ads: MutableList<ModuleAd> get() {
        val allAds = mutableListOf<ModuleAd>()
        for (ad in adsList) {
            if (ad.adFormat == AdFormat.NORMAL) {
                allAds.add(ad)
            }
        }
        return allAds
    }

    override var impressionsAndTrackingsReporting: ImpressionsAndTrackingsReporting = ImpressionsAndTrackingsReporting()

    internal val playHeadTracker = AdPositionTracker()

    abstract override fun addAd(ad: ModuleAd)

    /**
     * Reads the music stream volume through the application context; without a context it logs and
     * returns the fixed value 5.
     */
    fun getMasterVolume(): Int {
        return AdSdkCore.applicationContext?.let {
            val audioManager = it.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        } ?: kotlin.run {
            Logger.logCritical("Context required when getting master volume ! Have you initialized the SDK  ?")
            5
        }
    }

    /**
     * Called when checking to see if current position of the playing ad is equal to one of the listener positions.
     */
    internal fun checkNow() = continuousPlay?.checkNow()?.run {
        checkCurrentAdQuartiles(this)
    }

    open fun checkVolume() {}

    /**
     * Sends the current ad's recorded state as an event, then reports its trackings; it does
     * nothing when no ad is current or no state is stored for that index.
     */
    internal fun reportCurrentAdState() {
        if (currentAdIndex == -1) {
            return
        }

        val ad = adsList.getOrNull(currentAdIndex) ?: return
        val state = adStateList.getOrNull(currentAdIndex) ?: return
        val adsFiringEnabled = isAdFiringEnabled(currentAdIndex)
        notifyEvent(AdEventData(state, ad))
        impressionsAndTrackingsReporting.reportTrackings(this, ad, state, adsFiringEnabled)
    }

    fun checkCurrentAdQuartiles(playedTime: Double) {
        if (currentAdIndex == -1) {
            return
        }

        val duration = currentAdDuration
        // A zero or negative duration yields no events; with a 15.0 duration, 14.8 lies within
        // COMPLETE_QUARTILE_TOLERANCE of the end and counts as 1.0, while 7.5 gives 0.5.
        if (duration > 0) {
            // close to the end of the ad: treat the position as complete
            val playedFraction = if (abs(playedTime - duration) < COMPLETE_QUARTILE_TOLERANCE) 1.0 else playedTime / duration

            // Returns only the positions crossed since the previous call, or null when none were;
            // the tracker advances even when the result is not notified below.
            val reachedPositions: List<AdEvent2.AdEventType.PositionEventType>? = playHeadTracker.playHeadChanged(playedFraction)

            if (adStateList.getOrNull(currentAdIndex) != AdEvent2.AdEventType.AdStateEvent.AdStateUnknown) {
                reachedPositions?.run {
                    notifyPositionsReached(this)
                }
            }
        }
    }

    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Guards startMonitoring and stopMonitoring so a start while running posts nothing more and a
     * stop while stopped does nothing.
     */
    internal val isVerificationRunning = AtomicBoolean(false)

    abstract fun isAdFiringEnabled(index: Int): Boolean

    abstract val verificationRunnable: PeriodicCheckRunnable

    internal fun onRun() {
        checkNow()
        checkVolume()
    }

    override fun startMonitoring() {
        if (isVerificationRunning.get()) {
            return
        }

        // The first check runs one VERIFICATION_PERIOD after the start; the runnable then reposts
        // itself until stopMonitoring removes it.
        mainHandler.postDelayed(verificationRunnable, VERIFICATION_PERIOD)
        isVerificationRunning.set(true)
    }

    override fun stopMonitoring() {
        if (!isVerificationRunning.get()) {
            return
        }

        mainHandler.removeCallbacks(verificationRunnable)
        isVerificationRunning.set(false)
    }

    fun reportVolumeChange(volume: Float) {

        // The VolumeChanged module event below is sent even when no ad is current, before any mute
        // logic.
        val ad = adsList.getOrNull(currentAdIndex)

        notifyModuleEvent(
            ModuleEventWrapper(
                AdEvent2.AdEventType.ModuleEventType.VolumeChanged, this, ad,
                mapOf(AdEvent2.AdEventParamKey.EVENT_VOLUME_KEY.rawValue to volume)
            )
        )

        ad ?: return

        val adFiringEnabled = isAdFiringEnabled(currentAdIndex)
        // Trackings fire only once the ad has started and its state counts as active playing, but
        // isMute is updated either way.
        val alreadyPlaying = adStartedPlaying.getOrNull(currentAdIndex) == true && adStateList.getOrNull(currentAdIndex)?.isActivePlaying() == true

        // Unmute needs both the player volume and systemVolume above zero, and mute needs either
        // one at zero; for example isMute false, volume 0.0 and systemVolume 7 set isMute to true
        // and report MUTE if playing.
        if (isMute == true && volume > 0 && systemVolume > 0) {
            isMute = false
            if (alreadyPlaying) {
                impressionsAndTrackingsReporting.reportTrackings(this, ad, TrackingEvent.EventType.UNMUTE, TrackingEvent.MetricType.LINEAR_AD_METRIC, adFiringEnabled)
            }
        } else if (isMute == false && (volume == 0f || systemVolume == 0)) {
            isMute = true
            if (alreadyPlaying) {
                impressionsAndTrackingsReporting.reportTrackings(this, ad, TrackingEvent.EventType.MUTE, TrackingEvent.MetricType.LINEAR_AD_METRIC, adFiringEnabled)
            }
        }
    }

    fun notifyPositionsReached(positions: List<AdEvent2.AdEventType.PositionEventType>) {
        // The index is read once so every position in the batch is reported for the same ad and
        // firing rule.
        val adIndex = currentAdIndex
        val ad = adsList.getOrNull(adIndex) ?: return

        positions.forEach {
            notifyEvent(AdEventData(it, ad))
            impressionsAndTrackingsReporting.reportTrackings(this, ad, currentAdDuration, it, isAdFiringEnabled(adIndex))
        }
    }

    abstract fun notifyEvent(event: AdEvent2)

    /** The values the macros of this manager's tracking URLs take now. */
    internal open fun getCurrentMacroContext(): MacroContext? = macroContext

    abstract fun notifyModuleEvent(event: ModuleEvent)

    abstract override val adBaseManagerAdapter: AdBaseManagerAdapter?

    abstract override val adPlayer: AdPlayer?

    abstract override var analyticsCustomData: AnalyticsCustomData?

    abstract override val analyticsLifecycle: AnalyticsLifecycle?

    abstract override var continuousPlay: ContinuousPlayTracker?

    abstract override val currentTime: Double

    abstract override val macroContext: MacroContext?

    abstract override val palNonceHandler: PalNonceHandler?

    abstract override val videoViewId: Int?

    abstract override fun removeAdBaseManagerAdapter()

    abstract override fun removeAdBaseManagerListener()

    abstract override fun setAdapter(adapter: AdBaseManagerAdapter)

    abstract override fun setListener(listener: AdBaseManagerListener)

    abstract override fun skipAd()

    companion object {
        const val VERIFICATION_PERIOD = 500L // ms
        // Applied to the absolute gap between played time and duration, in the same unit as both.
        const val COMPLETE_QUARTILE_TOLERANCE = 0.3
    }

}
