/*
 * Sets up the shared Cylalix tracker for audio creatives that count audible impressions. It hands
 * the factories, verification scripts and tracker data to the superclass. Its only override starts
 * the measurement session as soon as tracking is asked to start.
 */
package audio

import adsession.CreativeType
import adsession.ImpressionType
import adsession.VerificationScriptResource
import ixmelio.CylalixAdEventsFactory
import ixmelio.CylalixAdSessionFactory
import ixmelio.CylalixMediaEventsFactory
import ixmelio.CylalixTracker
import ixmelio.CylalixTrackerData

/** Measures an audio ad: its session starts as soon as tracking starts. */
class OmsdkAudioTracker(
    verificationScriptResources: List<VerificationScriptResource>,
    cylalixAdSessionFactory: CylalixAdSessionFactory,
    cylalixAdEventsFactory: CylalixAdEventsFactory,
    cylalixMediaEventsFactory: CylalixMediaEventsFactory,
    cylalixTrackerData: CylalixTrackerData
) : CylalixTracker(cylalixAdSessionFactory, cylalixAdEventsFactory, cylalixMediaEventsFactory,
    verificationScriptResources, cylalixTrackerData, CreativeType.AUDIO, ImpressionType.AUDIBLE) {

    /**
     * Calls startTracking and then returns true unconditionally, with no check that can fail.
     */
    override fun onStartTracking(): Boolean {
        startTracking()
        return true
    }
}
