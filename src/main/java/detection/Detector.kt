/*
 * Callback interface; a DetectorAlgorithm passes itself to each call, so one Detector can tell
 * several algorithms apart.
 */
package detection

import algorithm.DetectorAlgorithm

/** Receives the events of a [DetectorAlgorithm]. */
interface Detector {
    fun onStart(detectorAlgorithm: DetectorAlgorithm)
    fun onStop(detectorAlgorithm: DetectorAlgorithm)
    fun onPause(detectorAlgorithm: DetectorAlgorithm)
    fun onResume(detectorAlgorithm: DetectorAlgorithm)
    fun onCleanup(detectorAlgorithm: DetectorAlgorithm)
    /**
     * results may be null.
     */
    fun onDetected(detectorAlgorithm: DetectorAlgorithm, results: List<String>?)
    fun onError(detectorAlgorithm: DetectorAlgorithm, e: Any)
}
