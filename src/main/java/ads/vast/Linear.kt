/*
 * Holds the parsed fields of a linear ad, each nullable and defaulting to null, with the source
 * XML kept in xmlString.
 */
package ads.vast

data class Linear @JvmOverloads constructor(
    var skipoffset: String? = null,
    var duration: Double? = null,
    var mediaFiles: MediaFiles? = null,
    var adParameters: AdParameters? = null,
    var trackingEvents: MutableList<TrackingEvent>? = null,
    var videoClicks: VideoClicks? = null,
    var icons: MutableList<Any>? = null,
    override var xmlString: String? = null,
) : XmlContainer
