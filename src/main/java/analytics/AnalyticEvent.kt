package analytics

/** An analytics event of a [type], with its values by key. */
class AnalyticEvent(val type: EventType) {
    val values: MutableMap<EventKey, String> = mutableMapOf()

    enum class EventType { YOUTUBE_VIDEO_START, YOUTUBE_VIDEO_PAUSE, YOUTUBE_VIDEO_RESUME, YOUTUBE_VIDEO_STOP, YOUTUBE_VIDEO_ERROR }

    enum class EventKey {
        YOUTUBE_VIDEO_TITLE, YOUTUBE_VIDEO_LISTENING_DURATION, YOUTUBE_TOTAL_VIDEO_LISTENING_DURATION, ERROR_DESCRIPTION
    }
}

/** Where the player's analytics events go. */
interface Analytics {
    fun newEvent(type: AnalyticEvent.EventType): AnalyticEvent = AnalyticEvent(type)
    fun sendAnalyticEvent(event: AnalyticEvent)
}
