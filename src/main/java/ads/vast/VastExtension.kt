package ads.vast

/** A VAST `<Extension>`: its type attribute, the position it gives as a VAST time, and the verifications it carries. */
data class VastExtension(
    var type: String? = null,
    var position: String? = null,
    override var xmlString: String? = null,
    var adVerifications: MutableList<VastVerification>? = null
) : XmlContainer
