package tracking

/** A row of the `sessions` table, one per podcast; timestamp (start) and lastread are in seconds. */
data class TrackingSession(
    @JvmField var podcastUrl: String,
    @JvmField var sessionId: String,
    @JvmField var timestamp: Long,
    @JvmField var lastread: Long,
)
