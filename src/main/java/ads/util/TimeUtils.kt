package ads.util

/** VAST time values. */
object TimeUtils {
    /**
     * Seconds of a VAST time: "HH:MM:SS" or "HH:MM:SS.mmm", or "n%" of [duration] when it is
     * given; null for anything else.
     */
    fun toTimeInSeconds(value: String?, duration: Double? = null): Double? {
        val text = value?.trim() ?: return null
        if (text.endsWith("%")) {
            val percent = text.dropLast(1).toDoubleOrNull() ?: return null
            return duration?.let { it * percent / 100 }
        }
        val parts = text.split(":")
        if (parts.size != 3) return null
        val hours = parts[0].toIntOrNull() ?: return null
        val minutes = parts[1].toIntOrNull() ?: return null
        val seconds = parts[2].toDoubleOrNull() ?: return null
        return hours * 3600 + minutes * 60 + seconds
    }
}
