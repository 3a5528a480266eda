/*
 * Test double for AdActionTracker that keeps each callback as one short string, so a test can
 * compare the whole sequence with a single list.
 */
package tracking

import action.ActionState
import android.net.Uri
import detection.BaseDetector

/** Writes down what detectors report, in the order they report it. */
class RecordingTracker : AdActionTracker {
    /**
     * Entries read like start, detect:3 or fail: followed by the message; nothing in this class
     * clears the list.
     */
    val reports = mutableListOf<String>()
    override fun logDidStart() { reports += "start" }
    override fun logDidStop() { reports += "stop" }
    override fun logDidPause() { reports += "pause" }
    override fun logDidResume() { reports += "resume" }
    override fun logDidNotDetect() { reports += "notDetected" }
    override fun onDetectionEnded() { reports += "ended" }
    override fun didDetect(detector: BaseDetector, id: Int) { reports += "detect:$id" }
    override fun didFail(detector: BaseDetector, error: Error) { reports += "fail:${error.message}" }
    override fun shouldOverrideCouponPresenting(uri: Uri) = false
    /**
     * Records the status with the custom keys sorted, so map order cannot change the entry; a null
     * map is written as null.
     */
    override fun detectionTrackingEvents(
        detector: BaseDetector, status: ActionState, customInformation: MutableMap<String, String>?, actionID: Int?
    ) { reports += "$status:${customInformation?.keys?.sorted()}" }
}
