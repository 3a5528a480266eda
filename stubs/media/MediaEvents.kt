// Stand-in for the IAB Open Measurement SDK's adsession.media package (not served here): media events go into
// their ad session's `events`, with the SDK's checks of duration and volume.
package media

import adsession.AdSession

/**
 * Each media event becomes a text entry in its ad session's record, with any values after colons,
 * so start(30f, 0.5f) records "start:30.0:0.5"; the real SDK sends these events to its measurement
 * script instead.
 */
enum class InteractionType { CLICK, INVITATION_ACCEPTED }
enum class PlayerState { MINIMIZED, COLLAPSED, NORMAL, EXPANDED, FULLSCREEN }
enum class Position { PREROLL, MIDROLL, POSTROLL, STANDALONE }

data class VastProperties(val isSkippable: Boolean, val skipOffset: Float?, val isAutoPlay: Boolean, val position: Position) {
    companion object {
        @JvmStatic
        fun createVastPropertiesForSkippableMedia(skipOffset: Float, autoPlay: Boolean, position: Position) =
            VastProperties(true, skipOffset, autoPlay, position)

        @JvmStatic
        fun createVastPropertiesForNonSkippableMedia(autoPlay: Boolean, position: Position) =
            VastProperties(false, null, autoPlay, position)
    }
}

class MediaEvents private constructor(private val session: AdSession) {
    fun start(duration: Float, volume: Float) {
        require(duration > 0) { "Invalid Media duration" }
        require(volume in 0f..1f) { "Invalid Media volume" }
        session.record("start:$duration:$volume")
    }

    fun firstQuartile() = session.record("firstQuartile")
    fun midpoint() = session.record("midpoint")
    fun thirdQuartile() = session.record("thirdQuartile")
    fun complete() = session.record("complete")
    fun pause() = session.record("pause")
    fun resume() = session.record("resume")
    fun bufferStart() = session.record("bufferStart")
    fun bufferFinish() = session.record("bufferFinish")
    fun skipped() = session.record("skipped")

    fun volumeChange(volume: Float) {
        require(volume in 0f..1f) { "Invalid Media volume" }
        session.record("volumeChange:$volume")
    }

    fun playerStateChange(playerState: PlayerState) = session.record("playerStateChange:$playerState")
    fun adUserInteraction(interactionType: InteractionType) = session.record("adUserInteraction:$interactionType")

    companion object {
        @JvmStatic
        fun createMediaEvents(session: AdSession) = MediaEvents(session)
    }
}
