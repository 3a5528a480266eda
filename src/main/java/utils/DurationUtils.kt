package utils

object DurationUtils {
    /** Seconds of a VAST time "HH:MM:SS" or "HH:MM:SS.mmm"; null when it is not one. */
    fun parseToDurationInDouble(value: String): Double? {
        val parts = value.trim().split(":")
        if (parts.size != 3) return null
        val hours = parts[0].toIntOrNull() ?: return null
        val minutes = parts[1].toIntOrNull() ?: return null
        val seconds = parts[2].toDoubleOrNull() ?: return null
        return hours * 3600 + minutes * 60 + seconds
    }
}
