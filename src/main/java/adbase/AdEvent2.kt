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
            AdStateResumed, AdStatePaused, AdStateSkipped, AdStateCompanion, AdStateUnknown
        }

        enum class AdErrorEvent : AdEventType { GenericError }

        enum class Other : AdEventType { Prepare, AddAdEvent, RemoveAdEvent, Ignored }

        /** The play head reached a point of the ad. */
        sealed class PositionEventType : AdEventType {
            object FirstQuartile : PositionEventType()
            object Midpoint : PositionEventType()
            object ThirdQuartile : PositionEventType()
            object Complete : PositionEventType()
        }
    }
}
