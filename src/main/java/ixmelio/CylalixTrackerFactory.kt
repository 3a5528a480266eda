/*
 * Builds a tracker for the creative type fixed when the factory is created. Before that, the
 * SdkUtils testing flag and the caller's mutable script list go to CylalixUtil.addTestScripts, and
 * the same list object is then passed to the audio or video tracker with the tracker data.
 */
package ixmelio

import adsession.CreativeType
import adsession.VerificationScriptResource
import app.util.SdkUtils
import audio.OmsdkAudioTracker
import logging.DefaultLogger
import video.CylalixVideoTracker

class CylalixTrackerFactory(
    private val cylalixAdSessionFactory: CylalixAdSessionFactory,
    private val cylalixAdEventsFactory: CylalixAdEventsFactory,
    private val cylalixMediaEventsFactory: CylalixMediaEventsFactory,
    private val creativeType: CreativeType
) {
    fun create(
        verificationScriptResources: MutableList<VerificationScriptResource>,
        cylalixTrackerData: CylalixTrackerData
    ): CylalixTracker {
        DefaultLogger.d(
            "CylalixTrackerFactory",
            "Is CYLALIX testing enabled: " + SdkUtils.enableCylalixTesting
        )
        CylalixUtil.addTestScripts(
            CYLALIXTestParams(
                SdkUtils.enableCylalixTesting,
                SdkUtils.enableCylalixTesting
            ),
            verificationScriptResources
        )
        // Only AUDIO and VIDEO are accepted; a factory built with any other type constructs
        // without error but throws UnsupportedOperationException on every create call.
        return when (creativeType) {
            CreativeType.AUDIO -> OmsdkAudioTracker(
                verificationScriptResources,
                cylalixAdSessionFactory,
                cylalixAdEventsFactory,
                cylalixMediaEventsFactory,
                cylalixTrackerData
            )

            CreativeType.VIDEO -> CylalixVideoTracker(
                verificationScriptResources,
                cylalixAdSessionFactory,
                cylalixAdEventsFactory,
                cylalixMediaEventsFactory,
                cylalixTrackerData
            )

            else -> throw UnsupportedOperationException("Unsupported creative type: $creativeType")
        }
    }
}
