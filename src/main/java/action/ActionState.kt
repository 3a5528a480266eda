package action

/** The states of an interactive-ad action or detector that are reported for tracking. */
enum class ActionState {
    STARTED, STOPPED, ERROR, FAILED, DOWNLOADED, PRESENTED, FALLBACK, DIALED, GRANTED, DENIED,
    SEND_TO_SETTINGS, EXTENDED, DETECTED, NOT_DETECTED, NO_SPEECH, PAUSED, RESUMED
}
