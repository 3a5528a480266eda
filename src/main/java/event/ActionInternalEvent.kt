package event

/** Events an action sends to the ad player rather than to tracking. */
enum class ActionInternalEvent {
    /** Extend the ad to play a media file. */
    EXTEND_AD
}
