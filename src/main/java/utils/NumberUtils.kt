package utils

object NumberUtils {
    /** Milliseconds to seconds; null stays null. */
    fun toSecondsTimestamp(millis: Long?): Double? = millis?.toSecondsTimestamp()
}

/** Milliseconds to seconds, e.g. 1500 becomes 1.5. */
fun Long.toSecondsTimestamp(): Double = this / 1000.0
