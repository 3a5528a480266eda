package ads.vast

/**
 * value is never null and defaults to an empty string; other fields default to null.
 */
data class Impression @JvmOverloads constructor(
    var value: String = "",
    var impressionId: String? = null,
    override var xmlString: String? = null
) : XmlContainer {
    companion object {
        /**
         * An impression can explicitly refer to an empty URI, using "about:blank"
         */
        const val IMPRESSION_ABOUT_BLANK = "about:blank"
    }

}
