package shake

/**
 * The constructor is private, so instances can only be created from inside this class.
 */
class ShakeDetectorSettings private constructor(
    internal val accelerationThreshold: Double,
    internal val maxWindowSize: Double,
    internal val minWindowSize: Double,
    internal val minQueueSize: Int,
    internal val accelerometerFrequency: Double
)
