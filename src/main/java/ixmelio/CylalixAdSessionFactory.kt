/*
 * Creates native ad sessions. It activates the measurement library when it is inactive and builds
 * a configuration with native ownership. It then loads the bundled script through OmidJsLoader and
 * combines partner, script and verification resources into a session context. A failure while
 * loading the script or creating the context or session yields null instead of an exception, so
 * callers must handle a null session.
 */
package ixmelio

import android.content.Context
import i7.Omid
import adsession.AdSession
import adsession.AdSessionConfiguration
import adsession.AdSessionContext
import adsession.CreativeType
import adsession.ImpressionType
import adsession.Owner
import adsession.Partner
import adsession.VerificationScriptResource

/**
 * Factory class to create AdSession objects.
 */
class CylalixAdSessionFactory(
    private val partner: Partner,
    private val omidJsLoader: OmidJsLoader,
    val context: Context
) {

    /**
     * CYLALIX activation below uses the application context, not the context passed in.
     */
    private val applicationContext: Context = context.applicationContext

    fun createNative(
        verificationScriptResources: List<VerificationScriptResource>,
        creativeType: CreativeType,
        impressionType: ImpressionType,
        contentUrl: String = "",
        customReferenceData: String = "",
    ): AdSession? {
        if(!Omid.isActive()){
            try {
                Omid.activate(applicationContext)
            } catch (e: Exception){
                // A failed activation is ignored; the session is still attempted below
            }
        }

        val impressionOwner = Owner.NATIVE
        val videoEventsOwner = Owner.NATIVE

        // The configuration is built outside the try block, so an exception thrown here propagates
        // instead of producing null.
        val configuration : AdSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
            creativeType, impressionType, impressionOwner, videoEventsOwner(creativeType, videoEventsOwner), false
        )

        try {
            val omidJs = omidJsLoader.getOmidJs()

            val adSessionContext = AdSessionContext.createNativeAdSessionContext(partner, omidJs, verificationScriptResources, contentUrl, customReferenceData)

            return AdSession.createAdSession(configuration, adSessionContext)
        } catch (exception: Exception) {
            return null
        }
    }

    /**
     * Display creatives, HTML or native, get Owner.NONE for video events. Any other type, such as
     * VIDEO, keeps the owner passed in, which is NATIVE at the only call shown.
     */
    private fun videoEventsOwner(creativeType: CreativeType?, videoEventsOwner: Owner): Owner {
        return if (creativeType == CreativeType.HTML_DISPLAY || creativeType == CreativeType.NATIVE_DISPLAY) {
            Owner.NONE
        } else {
            videoEventsOwner
        }
    }
}
