/*
 * Declares a monitor holding a settable continuous-play tracker, with start and stop calls.
 */
package ads.playback.monitor

interface ContinuousPlayMonitor {
    var continuousPlay: ContinuousPlayTracker?

    fun startMonitoring()

    fun stopMonitoring()
}
