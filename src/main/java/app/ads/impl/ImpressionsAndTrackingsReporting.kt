package app.ads.impl

import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import ads.vast.TrackingEvent
import adbase.AdEvent2.AdEventType.AdStateEvent
import adbase.AdEvent2.AdEventType.PositionEventType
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

    private fun fire(events: List<TrackingEvent>, adFiringEnabled: Boolean) {
        if (!adFiringEnabled) return
        events.forEach { HttpRequest(it.value).execute() }
    }
}
