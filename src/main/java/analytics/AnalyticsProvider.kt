package analytics

import analytics.AnalyticEvent.EventTypeBase
import analytics.AnalyticEvent.ValueKey

/** A destination of analytics events, set up through its [config]. */
abstract class AnalyticsProvider<C> {
    abstract var config: C
    abstract val name: String
    abstract fun clearDown()
    abstract fun sendEvent(eventName: String, eventType: EventTypeBase, values: HashMap<ValueKey, String>, mappedParams: HashMap<String, String>)
}

/** A provider's settings: [values] go to the provider as they are. */
class AnalyticsConfig(val values: Map<String, Any> = emptyMap(), val loggingEnabled: Boolean = false) {
    companion object {
        val defaultConfig = AnalyticsConfig()
    }
}
