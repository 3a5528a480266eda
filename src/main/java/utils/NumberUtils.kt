package utils

object NumberUtils {
    /** Milliseconds to seconds; null stays null. */
    fun toSecondsTimestamp(millis: Long?): Double? = millis?.toSecondsTimestamp()
}

/** Milliseconds to seconds, e.g. 1500 becomes 1.5. */
fun Long.toSecondsTimestamp(): Double = this / 1000.0

/** Seconds to milliseconds, e.g. 1.5 becomes 1500. */
fun Double.toMillisecondsTimestamp(): Long = (this * 1000).toLong()

fun Long.clampedBetween(min: Long, max: Long): Long = coerceIn(min, max)
