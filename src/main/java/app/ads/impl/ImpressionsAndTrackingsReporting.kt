package app.ads.impl

import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import ads.vast.Impression
import ads.vast.TrackingEvent
import adbase.AdEvent2.AdEventType.AdStateEvent
import adbase.AdEvent2.AdEventType.PositionEventType
import ads.player.VastErrorCode
import obleno.core.HttpRequest

/** Fires the impression and tracking URLs of an ad manager's ads. */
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
        fire(ad.trackingEvents(type, metricType), adFiringEnabled)
    }

    /** A Position fires the PROGRESS trackings whose offset falls on it (time offsets relative to duration). */
    open fun reportTrackings(manager: AdBaseManagerForModules, ad: ModuleAd, duration: Double, position: PositionEventType, adFiringEnabled: Boolean) {
        val type = when (position) {
            PositionEventType.FirstQuartile -> TrackingEvent.EventType.FIRST_QUARTILE
            PositionEventType.Midpoint -> TrackingEvent.EventType.MIDPOINT
            PositionEventType.ThirdQuartile -> TrackingEvent.EventType.THIRD_QUARTILE
            PositionEventType.Complete -> TrackingEvent.EventType.COMPLETE
            PositionEventType.PositionReachedEvent -> return
            is PositionEventType.Position -> {
                fire(ad.trackingEvents(TrackingEvent.EventType.PROGRESS, TrackingEvent.MetricType.LINEAR_AD_METRIC).filter {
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
            ad.impressions().filter { it.value != Impression.IMPRESSION_ABOUT_BLANK }.forEach { HttpRequest(it.value).execute() }
        }
    }

    /** Fires the ad's error URLs with the VAST code in their [ERRORCODE] macro. */
    open fun reportErrors(manager: AdBaseManagerForModules, ad: ModuleAd, vastErrorCode: VastErrorCode?, adFiringEnabled: Boolean) {
        if (!adFiringEnabled) return
        val code = (vastErrorCode ?: VastErrorCode.GENERAL_LINEAR_ERROR).toInt().toString()
        ad.errorUrlStrings?.forEach { HttpRequest(it.replace("[ERRORCODE]", code)).execute() }
    }

    open fun cleanup() {
        reportedImpressions.clear()
    }

    private fun fire(events: List<TrackingEvent>, adFiringEnabled: Boolean) {
        if (!adFiringEnabled) return
        events.forEach { HttpRequest(it.value).execute() }
    }
}
