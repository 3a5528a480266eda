package algorithm

import detection.Detector
import java.lang.ref.WeakReference

/** A detection algorithm (shake, tap-tap, speech) that reports to its [Detector]. */
interface DetectorAlgorithm {
    var listener: WeakReference<Detector>?
    fun start()
    fun stop()
    fun pause()
    fun resume()
}
