/*
 * Holds a resource value and creativeType string, both nullable, plus xmlString.
 */
package ads.vast

data class StaticResource(
    var value: String? = null,
    var creativeType: String? = null,
    override var xmlString: String? = null
) : XmlContainer
