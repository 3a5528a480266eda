package tracking

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A row of the `events` table. triggerTimestamp and lockedTimestamp are in seconds; a
 * lockedTimestamp of 0 means the event is not being sent.
 */
data class TrackingEvent(
    @JvmField var id: Int,
    @JvmField var sessionId: String,
    @JvmField var trackingUrl: String,
    @JvmField var eventTime: String,
    @JvmField var triggerTimestamp: Long,
    @JvmField var topLevelParams: String,
    @JvmField var customParams: String,
    @JvmField var lockedTimestamp: Long,
) {
    fun topLevelParamsToMap(): Map<String, Any> = parse(topLevelParams)

    // One event of an audio session: its custom params with its event time and the ISO trigger time
    fun toMap(): Map<String, Any> {
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)
        iso.timeZone = TimeZone.getTimeZone("UTC")
        return parse(customParams) + mapOf(
            "eventTime" to eventTime,
            "timestamp" to iso.format(Date(triggerTimestamp * 1000))
        )
    }

    private fun parse(json: String): Map<String, Any> =
        Moshi.Builder().build().adapter<Map<String, Any>>(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
        ).fromJson(json) ?: emptyMap()
}
