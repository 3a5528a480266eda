package analytics

/**
 * An analytics event of a [type], with its values by key; providers map the kinds and keys to their own
 * parameters.
 */
class AnalyticEvent(val type: EventType) {
    val values: MutableMap<EventKey, String> = mutableMapOf()

    interface EventTypeBase
    interface ValueKey
    interface ParameterKey {
        val parameterName: String
    }

    enum class EventType : EventTypeBase {
        PAGE_VIEW, STREAM_START, STREAM_STOP, STREAM_PAUSE, STREAM_RESUME,
        PODCAST_START, PODCAST_STOP, PODCAST_PAUSE, PODCAST_RESUME,
        YOUTUBE_VIDEO_START, YOUTUBE_VIDEO_PAUSE, YOUTUBE_VIDEO_RESUME, YOUTUBE_VIDEO_STOP, YOUTUBE_VIDEO_ERROR
    }

    enum class EventKey : ValueKey {
        SCREEN_NAME,
        YOUTUBE_VIDEO_TITLE, YOUTUBE_VIDEO_LISTENING_DURATION, YOUTUBE_TOTAL_VIDEO_LISTENING_DURATION, ERROR_DESCRIPTION
    }
}

/** Where the player's analytics events go. */
interface Analytics {
    fun newEvent(type: AnalyticEvent.EventType): AnalyticEvent = AnalyticEvent(type)
    fun sendAnalyticEvent(event: AnalyticEvent)
}
