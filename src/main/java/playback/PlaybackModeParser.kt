/*
 * Maps a string to the PlaybackMode with that value, else OVERRIDE.
 */
package playback

internal class PlaybackModeParser {
    fun fromValueOrDefault(value: String): PlaybackMode {
        return PlaybackMode.values().firstOrNull { it.value == value } ?: PlaybackMode.OVERRIDE
    }
}
