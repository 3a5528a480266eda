package utils

import ads.util.TimeUtils

object DurationUtils {
    /** Seconds of a VAST time "HH:MM:SS" or "HH:MM:SS.mmm"; null when it is not one. */
    fun parseToDurationInDouble(value: String): Double? = TimeUtils.toTimeInSeconds(value)
}
