package ads.vast

/** A VAST `<InLine>` ad: the ad server system that served it. */
data class InLine(var adSystem: AdSystem? = null, override var xmlString: String? = null, var adServingId: String? = null) : XmlContainer

/** A VAST `<AdSystem>`: the name of the ad server. */
data class AdSystem(var value: String = "", override var xmlString: String? = null) : XmlContainer
