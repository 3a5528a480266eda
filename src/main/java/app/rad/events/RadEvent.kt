package app.rad.events

import java.util.Date

/**
 * storeEvent saves eventTimeText, the time as the event gave it, not the seconds in eventTime.
 */
data class RadEvent(
    val eventTime: Double,
    val eventTimeText: String = "",
    val topParams: Map<String, Any>?,
    val params: Map<String, Any>?,
    var triggerTimeStamp: Date? = null,
    var triggerTimestampIso: String? = null,
    var sessionId: String = "",
    var trackingUrl: String = "",
)
