/*
 * Holds nullable nonlinear and tracking-event lists plus xmlString, all defaulting to null.
 */
package ads.vast

data class NonLinearAds(
    var nonLinearList: MutableList<Any>? = null,
    var trackingEvents:MutableList<TrackingEvent>?=null,
    override var xmlString: String? = null
) : XmlContainer
