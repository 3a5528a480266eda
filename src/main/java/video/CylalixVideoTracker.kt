/*
 * Starts measuring a video ad only once its video view is known. onStartTracking looks up the
 * tracker data's video view id in VideoViewRegistry, then either logs a session start error or
 * starts tracking, and returns which of the two happened.
 */
package video

import adsession.CreativeType
import adsession.ImpressionType
import adsession.VerificationScriptResource
import ixmelio.CylalixAdEventsFactory
import ixmelio.CylalixAdSessionFactory
import ixmelio.CylalixMediaEventsFactory
import ixmelio.CylalixTracker
import ixmelio.CylalixTrackerData

/** Measures a video ad: its session starts only when the ad's video view is registered. */
class CylalixVideoTracker(
    verificationScriptResources: List<VerificationScriptResource>,
    cylalixAdSessionFactory: CylalixAdSessionFactory,
    cylalixAdEventsFactory: CylalixAdEventsFactory,
    cylalixMediaEventsFactory: CylalixMediaEventsFactory,
    private val cylalixTrackerData: CylalixTrackerData
) : CylalixTracker(cylalixAdSessionFactory, cylalixAdEventsFactory, cylalixMediaEventsFactory,
    verificationScriptResources, cylalixTrackerData, CreativeType.VIDEO, ImpressionType.BEGIN_TO_RENDER) {

    override fun onStartTracking(): Boolean {
        val viewId = cylalixTrackerData.videoViewId
        // A missing id and an id with no registered video model both refuse the start, so the
        // caller gets false and no session begins.
        if (viewId == null || VideoViewRegistry.videoViewIdToVideoModelMapping[viewId] == null) {
            logSessionStartError()
            return false
        }
        startTracking()
        return true
    }
}
