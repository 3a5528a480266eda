package tracking

import action.ActionState
import android.net.Uri
import detection.BaseDetector

/** Takes what a detector reports: its lifecycle, its detection or failure, and tracked states. */
interface AdActionTracker {
    fun logDidStart()
    fun logDidStop()
    fun logDidPause()
    fun logDidResume()
    fun didDetect(detector: BaseDetector, id: Int)
    fun didFail(detector: BaseDetector, error: Error)
    /** True when the tracker presents the coupon at [uri] itself. */
    fun shouldOverrideCouponPresenting(uri: Uri): Boolean
    fun logDidNotDetect()
    fun onDetectionEnded()
    /** Tracks [status] of [detector] with its extra params, and for the action [actionID] when it names one. */
    fun detectionTrackingEvents(
        detector: BaseDetector, status: ActionState, customInformation: MutableMap<String, String>?, actionID: Int? = null
    )
}
