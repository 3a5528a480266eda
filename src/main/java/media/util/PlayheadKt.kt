package media.util

import app.util.AdPlayer
import kotlin.ranges.coerceIn

/**
 * Returns the current play head position in the player capped to the range
 * between 0 and the playable duration.
 *
 * Returns 0 when the duration is unknown or not positive.
 */
fun AdPlayer.getCurrentPlayHeadWithDurationCap(): Double {
    val safeDuration = duration ?: 0.0
    // A null, zero or negative duration returns 0, since coerceIn needs the upper bound at or
    // above 0.
    if (safeDuration <= 0.0) {
        return 0.0
    }
    // With duration 10.0, a currentTime of 12.5 gives 10.0 and -1.0 gives 0.0.
    return currentTime.coerceIn(0.0, safeDuration)
}
