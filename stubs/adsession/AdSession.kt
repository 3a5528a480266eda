// Stand-in for the IAB Open Measurement SDK's adsession package (not served here): an ad session records, in
// `events`, each OM event it is given, and rejects what the SDK rejects (events before start or after finish,
// a second impression, a start with a duration <= 0 or a volume outside 0..1).
package adsession

import java.net.URL

enum class CreativeType { HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO }
enum class ImpressionType { DEFINED_BY_JAVASCRIPT, UNSPECIFIED, LOADED, BEGIN_TO_RENDER, ONE_PIXEL, VIEWABLE, AUDIBLE, OTHER }
enum class Owner { NATIVE, JAVASCRIPT, NONE }
enum class ErrorType { GENERIC, VIDEO }

class Partner private constructor(val name: String, val version: String) {
    companion object {
        @JvmStatic
        fun createPartner(name: String, version: String) = Partner(name, version)
    }
}

class VerificationScriptResource private constructor(val vendorKey: String?, val resourceUrl: URL, val verificationParameters: String?) {
    companion object {
        @JvmStatic
        fun createVerificationScriptResourceWithParameters(vendorKey: String?, url: URL, params: String?) =
            VerificationScriptResource(vendorKey, url, params)

        @JvmStatic
        fun createVerificationScriptResourceWithoutParameters(url: URL) = VerificationScriptResource(null, url, null)
    }
}

class AdSessionConfiguration private constructor(val creativeType: CreativeType, val impressionType: ImpressionType,
                                                 val impressionOwner: Owner, val mediaEventsOwner: Owner) {
    companion object {
        /**
         * This stub drops isolateVerificationScripts, while the SDK's configuration keeps it.
         */
        @JvmStatic
        fun createAdSessionConfiguration(creativeType: CreativeType, impressionType: ImpressionType, impressionOwner: Owner,
                                         mediaEventsOwner: Owner, isolateVerificationScripts: Boolean) =
            AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner)
    }
}

class AdSessionContext private constructor(val partner: Partner, val omidJs: String,
                                           val verificationScriptResources: List<VerificationScriptResource>) {
    companion object {
        /**
         * This stub drops contentUrl and customReferenceData, while the SDK's context keeps both.
         */
        @JvmStatic
        fun createNativeAdSessionContext(partner: Partner, omidJs: String, resources: List<VerificationScriptResource>,
                                         contentUrl: String?, customReferenceData: String?) =
            AdSessionContext(partner, omidJs, resources.toList())
    }
}

class AdSession private constructor(val configuration: AdSessionConfiguration, val context: AdSessionContext) {
    val events = java.util.concurrent.CopyOnWriteArrayList<String>()
    var started = false
        private set
    var finished = false
        private set

    fun start() {
        if (!started && !finished) { started = true; events.add("start") }
    }

    fun finish() {
        if (started && !finished) { finished = true; events.add("finish") }
    }

    fun error(errorType: ErrorType, message: String) = record("error:$errorType:$message")

    fun record(event: String) {
        check(started && !finished) { "AdSession is not active" }
        events.add(event)
    }

    companion object {
        @JvmStatic
        fun createAdSession(configuration: AdSessionConfiguration, context: AdSessionContext) = AdSession(configuration, context)
    }
}

class AdEvents private constructor(private val session: AdSession) {
    private var impression = false

    fun impressionOccurred() {
        check(!impression) { "Impression already occurred" }
        session.record("impression")
        impression = true
    }

    fun loaded() = session.record("loaded")
    fun loaded(vastProperties: media.VastProperties) = session.record("loaded:$vastProperties")

    companion object {
        @JvmStatic
        fun createAdEvents(session: AdSession) = AdEvents(session)
    }
}
