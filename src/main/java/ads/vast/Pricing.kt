/*
 * Holds a nullable BigDecimal value plus model and currency strings; all default to null.
 */
package ads.vast

import java.math.BigDecimal

data class Pricing(
    var value: BigDecimal? = null,
    var model: String? = null,
    var currency: String? = null,
    override var xmlString: String? = null
) : XmlContainer
