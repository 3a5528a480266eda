/*
 * Holds one creative's attributes and child elements, all nullable, plus the xmlString property
 * that XmlContainer declares.
 */
package ads.vast

data class Creative @JvmOverloads constructor(
    var creativeId: String? = null,
    var adId: String? = null,
    var sequence: Int? = null,
    var apiFramework: String? = null,
    var universalAdId: UniversalAdId? = null,
    var creativeExtensions: List<Any>? = null,
    var linear: Linear? =  null,
    var nonLinearAds: NonLinearAds? = null,
    var companionAds: CompanionAds? = null,
    override var xmlString: String? = null
) : XmlContainer
