package app.ads.impl

import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import ads.playback.monitor.AbstractAdPlaybackHandler
import ads.vast.Impression
import ads.vast.TrackingEvent
import adbase.AdEvent2.AdEventType.AdStateEvent
import adbase.AdEvent2.AdEventType.PositionEventType
import ads.player.VastErrorCode
import obleno.core.HttpRequest
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/** Fires the impression and tracking URLs of an ad manager's ads, with their macros replaced. */
open class ImpressionsAndTrackingsReporting {

    /** Paused and resumed states fire the ad's PAUSE and RESUME trackings; other states have none. */
    open fun reportTrackings(manager: AdBaseManagerForModules, ad: ModuleAd, state: AdStateEvent, adFiringEnabled: Boolean) {
        val type = when (state) {
            AdStateEvent.AdStatePaused -> TrackingEvent.EventType.PAUSE
            AdStateEvent.AdStateResumed -> TrackingEvent.EventType.RESUME
            else -> return
        }
        reportTrackings(manager, ad, type, TrackingEvent.MetricType.LINEAR_AD_METRIC, adFiringEnabled)
    }

    open fun reportTrackings(manager: AdBaseManagerForModules, ad: ModuleAd, type: TrackingEvent.EventType, metricType: TrackingEvent.MetricType, adFiringEnabled: Boolean) {
        fire(manager, ad.trackingEvents(type, metricType), adFiringEnabled)
    }

    /** A Position fires the PROGRESS trackings whose offset falls on it (time offsets relative to duration). */
    open fun reportTrackings(manager: AdBaseManagerForModules, ad: ModuleAd, duration: Double, position: PositionEventType, adFiringEnabled: Boolean) {
        val type = when (position) {
            PositionEventType.FirstQuartile -> TrackingEvent.EventType.FIRST_QUARTILE
            PositionEventType.Midpoint -> TrackingEvent.EventType.MIDPOINT
            PositionEventType.ThirdQuartile -> TrackingEvent.EventType.THIRD_QUARTILE
            PositionEventType.Complete -> TrackingEvent.EventType.COMPLETE
            PositionEventType.PositionReachedEvent -> TrackingEvent.EventType.START
            is PositionEventType.Position -> {
                fire(manager, ad.trackingEvents(TrackingEvent.EventType.PROGRESS, TrackingEvent.MetricType.LINEAR_AD_METRIC).filter {
                    when (val offset = it.offsetType()) {
                        is TrackingEvent.OffsetType.Time -> duration > 0 && offset.value / duration == position.position
                        is TrackingEvent.OffsetType.Percent -> offset.value / 100.0 == position.position
                        null -> false
                    }
                }, adFiringEnabled)
                return
            }
        }
        reportTrackings(manager, ad, type, TrackingEvent.MetricType.LINEAR_AD_METRIC, adFiringEnabled)
    }

    /** Ads already reported, so an ad's impressions fire once until cleanup. */
    private val reportedImpressions = mutableSetOf<ModuleAd>()

    open fun reportImpressions(manager: AdBaseManagerForModules, ad: ModuleAd, adFiringEnabled: Boolean) {
        if (reportedImpressions.add(ad) && adFiringEnabled) {
            ad.impressions().filter { it.value != Impression.IMPRESSION_ABOUT_BLANK }.forEach { HttpRequest(expand(manager, it.value)).execute() }
        }
    }

    /** Ads whose errors were reported: a player reports each failed attempt to load an ad's media. */
    private val reportedErrors = mutableSetOf<ModuleAd>()

    /** Fires the ad's error URLs once, with the VAST code in their [ERRORCODE] macro. */
    open fun reportErrors(manager: AdBaseManagerForModules, ad: ModuleAd, vastErrorCode: VastErrorCode?, adFiringEnabled: Boolean) {
        if (!adFiringEnabled || !reportedErrors.add(ad)) return
        val code = (vastErrorCode ?: VastErrorCode.GENERAL_LINEAR_ERROR).toInt().toString()
        ad.errorUrlStrings?.forEach { HttpRequest(expand(manager, it, code)).execute() }
    }

    open fun cleanup() {
        reportedImpressions.clear()
        reportedErrors.clear()
    }

    private fun fire(manager: AdBaseManagerForModules, events: List<TrackingEvent>, adFiringEnabled: Boolean) {
        if (!adFiringEnabled) return
        events.forEach { HttpRequest(expand(manager, it.value)).execute() }
    }

    /**
     * Replaces the VAST macros of [url] with the manager's current macro context, the PAL nonce it hands on and
     * [errorCode]; a macro with no value stays as it is.
     */
    internal fun expand(manager: AdBaseManagerForModules, url: String, errorCode: String? = null): String {
        val context = (manager as? AbstractAdPlaybackHandler)?.getCurrentMacroContext() ?: manager.macroContext
        fun playhead(seconds: Double?) = seconds?.let {
            val ms = (it * 1000).toLong()
            String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000)
        }
        val values = mapOf(
            "ERRORCODE" to errorCode,
            "TIMESTAMP" to SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(Date()),
            "CACHEBUSTING" to Random.nextInt(10_000_000, 100_000_000).toString(),
            "ADPLAYHEAD" to playhead(context?.totalTime),
            "CONTENTPLAYHEAD" to playhead(context?.timeToUse),
            "MEDIAPLAYHEAD" to playhead(context?.timeToUse),
            "ASSETURI" to context?.mediationUri,
            "ADSERVINGID" to context?.adServingId,
            "PLAYERCAPABILITIES" to context?.playerCapabilities?.joinToString(",") { it.name.lowercase() },
            "PLAYERSTATE" to context?.playerState?.joinToString(",") { it.name.lowercase() },
            "ADTYPE" to context?.adType?.rawValue,
            "CLIENTUA" to context?.clientUa,
            "ADCOUNT" to context?.adCount?.toString(),
            "TRANSACTIONID" to context?.transactionId,
            // 0 when the client fires the URL, 1 when a server fires it on behalf of the client
            "SERVERSIDE" to context?.macroContextSource?.ordinal?.toString(),
            "PALN" to manager.palNonceHandler?.nonce
        )
        return MACRO.replace(url) { match -> values[match.groupValues[1]]?.let { URLEncoder.encode(it, "UTF-8") } ?: match.value }
    }

    private companion object {
        val MACRO = Regex("\\[([A-Z]+)]")
    }
}
