package adbase

/**
 * An event of an ad manager: its type, the ad it concerns (null for manager-wide events) and
 * extra data. Module events wrap it.
 */
interface AdEvent2 {
    val ad: Ad?
    val extraAdData: Map<String, Any?>?
    val type: AdEventType?

    sealed interface AdEventType {
        enum class AdStateEvent : AdEventType {
            AdStateActivated, AdStateScheduled, AdStateCompleted, AdStateSkippable, AdStateDeactivated,
            AdStateBuffering, AdStateBufferingEnded, PlayerFailed, AdStateSkipRequested, AdStateFinished,
            AdStateResumed, AdStatePaused, AdStateSkipped, AdStateCompanion, AdStateUnknown, AdStateIdle, AdStateStarted
        }

        enum class AdErrorEvent : AdEventType { GenericError }

        enum class Other : AdEventType { Prepare, AddAdEvent, RemoveAdEvent, Ignored }

        enum class ModuleEventType : AdEventType { VolumeChanged, AddAdEvent }

        /** The play head reached a point of the ad. */
        sealed class PositionEventType : AdEventType {
            object FirstQuartile : PositionEventType()
            object Midpoint : PositionEventType()
            object ThirdQuartile : PositionEventType()
            object Complete : PositionEventType()
            /** The ad has begun to play: its start, reached before its quartiles. */
            object PositionReachedEvent : PositionEventType()
            /** A progress point as a fraction of the ad, 0..1. */
            data class Position(val position: Double) : PositionEventType()

            /** The fraction of the ad at which the play head fires this event. */
            fun whenToFire(): Double = when (this) {
                FirstQuartile -> 0.25
                Midpoint -> 0.5
                ThirdQuartile -> 0.75
                Complete -> 1.0
                PositionReachedEvent -> 0.0
                is Position -> position
            }

            companion object {
                fun defaultPositions(): List<PositionEventType> = listOf(PositionReachedEvent, FirstQuartile, Midpoint, ThirdQuartile, Complete)
            }
        }
    }

    enum class AdEventParamKey(val rawValue: String) { EVENT_VOLUME_KEY("volume"), EVENT_DELAY_KEY("delay") }
}
