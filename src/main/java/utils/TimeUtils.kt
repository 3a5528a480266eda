package utils

object TimeUtils {
    /** Seconds to nanoseconds, e.g. 0.25 s becomes 250 000 000 ns. */
    fun toNanoSecondsTimestamp(seconds: Double): Long = (seconds * 1_000_000_000L).toLong()
}
