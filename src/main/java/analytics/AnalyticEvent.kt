package analytics

/** An analytics event's kinds and keys, which providers map to their own parameters. */
class AnalyticEvent {
    interface EventTypeBase
    interface ValueKey
    interface ParameterKey {
        val parameterName: String
    }

    enum class EventType : EventTypeBase {
        PAGE_VIEW, STREAM_START, STREAM_STOP, STREAM_PAUSE, STREAM_RESUME,
        PODCAST_START, PODCAST_STOP, PODCAST_PAUSE, PODCAST_RESUME
    }

    enum class EventKey : ValueKey { SCREEN_NAME }
}
