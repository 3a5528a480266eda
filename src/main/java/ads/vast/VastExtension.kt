package ads.vast

/** A VAST `<Extension>`: its type attribute and the position it gives, as a VAST time. */
data class VastExtension(
    var type: String? = null,
    var position: String? = null,
    override var xmlString: String? = null
) : XmlContainer
