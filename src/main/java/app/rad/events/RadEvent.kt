package app.rad.events

import java.util.Date

/**
 * storeEvent saves szEventTime as the event name, not eventTime.
 */
data class RadEvent(
    val eventTime: Double,
    val szEventTime: String = "",
    val topParams: Map<String, Any>?,
    val params: Map<String, Any>?,
    var triggerTimeStamp: Date? = null,
    var triggerTimestampIso: String? = null,
    var sessionId: String = "",
    var trackingUrl: String = "",
)
