package app.shake

/**
 * One accelerometer sample of the shake queue; [next] links it in the queue or in the [SamplePool].
 */
class ShakeSample {
    var timestamp: Long = 0L
    var aboveThreshold: Boolean = false
    var next: ShakeSample? = null
}
