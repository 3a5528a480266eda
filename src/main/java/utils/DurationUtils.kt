package utils

import ads.util.TimeUtils
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

object DurationUtils {
    /** Seconds of a VAST time "HH:MM:SS" or "HH:MM:SS.mmm"; null when it is not one. */
    fun parseToDurationInDouble(value: String): Double? = TimeUtils.toTimeInSeconds(value)

    fun fromSeconds(seconds: Long): Duration = seconds.seconds

    fun toMillis(duration: Duration): Long = duration.inWholeMilliseconds
}
