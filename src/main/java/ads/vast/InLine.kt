package ads.vast

/** A VAST `<InLine>` ad: the ad server system that served it, its creatives and the URLs it reports to. */
data class InLine(
    var adSystem: AdSystem? = null, override var xmlString: String? = null, var adServingId: String? = null,
    var creatives: MutableList<Creative>? = null, var advertiser: Advertiser? = null,
    var adVerifications: MutableList<VastVerification>? = null, var extensions: MutableList<VastExtension>? = null,
    var errors: MutableList<String>? = null, var impressions: MutableList<Impression>? = null, var pricing: Pricing? = null
) : XmlContainer

/** A VAST `<Wrapper>` ad, which points at the ad it wraps and adds its own creatives and URLs to it. */
data class Wrapper(
    var creatives: MutableList<Creative>? = null, var adVerifications: MutableList<VastVerification>? = null,
    var extensions: MutableList<VastExtension>? = null, var errors: MutableList<String>? = null,
    var impressions: MutableList<Impression>? = null, var pricing: Pricing? = null, override var xmlString: String? = null
) : XmlContainer

/** A VAST `<AdSystem>`: the name of the ad server. */
data class AdSystem(var value: String = "", override var xmlString: String? = null) : XmlContainer
