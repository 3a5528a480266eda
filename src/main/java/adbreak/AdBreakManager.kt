package adbreak

/** Where an ad break stands in the content. */
enum class BreakPosition { PREROLL, MIDROLL, POSTROLL }

/** Runs the SDK's ad breaks; the breaks come with the ad-playback part, so cleanup has none to end yet. */
object AdBreakManager {
    fun cleanup() {}
}
