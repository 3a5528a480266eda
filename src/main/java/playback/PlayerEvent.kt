package playback

/** An event of a player, as the playback controller hands it to its listeners. */
class PlayerEvent(val source: Any, val eventType: PlayerEventType) {
    enum class PlayerEventType { AD_STARTED, AD_COMPLETE }
}
