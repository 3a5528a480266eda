/*
 * Unlike the other fields here, value is non-null, while type and xmlString default to null.
 */
package ads.vast

data class Survey(
    var value: String = "",
    var type: String? = null,
    override var xmlString: String? = null
) : XmlContainer
