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
) {
    companion object {
        /** A shake held for 0.25 s of a 0.5 s window with at least 4 samples, threshold 13 m/s². */
        @JvmStatic
        fun defaults() = ShakeDetectorSettings(13.0, 0.5, 0.25, 4, 50.0)
    }
}
