package ads.vast

/** A VAST element that keeps the XML it was read from. */
interface XmlContainer {
    var xmlString: String?
}

data class AdParameters(var value: String = "", override var xmlString: String? = null) : XmlContainer

data class Advertiser(var value: String = "", override var xmlString: String? = null) : XmlContainer

data class UniversalAdId(var value: String = "", override var xmlString: String? = null) : XmlContainer

data class VideoClicks(var clickThrough: String? = null, override var xmlString: String? = null) : XmlContainer

data class MediaFile(var value: String = "", var width: Int? = null, var height: Int? = null, override var xmlString: String? = null) : XmlContainer

data class CompanionVast(var width: Int? = null, var height: Int? = null, override var xmlString: String? = null) : XmlContainer

data class CompanionAds(var companionList: MutableList<CompanionVast>? = null, override var xmlString: String? = null) : XmlContainer

data class VastVerification(
    var vendor: String? = null, var verificationParameters: String? = null,
    var javaScriptResources: MutableList<JavaScriptResource>? = null, override var xmlString: String? = null
) : XmlContainer

data class TrackingEvent(var value: String = "", override var xmlString: String? = null, var offset: String? = null) : XmlContainer {
    enum class EventType { FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, PROGRESS, MUTE, UNMUTE, PAUSE, RESUME }

    /** The VAST progress offset: "HH:MM:SS(.mmm)" in seconds or "n%" in percent; null when absent or unreadable. */
    sealed class OffsetType {
        data class Time(val value: Double) : OffsetType()
        data class Percent(val value: Double) : OffsetType()
    }

    fun offsetType(): OffsetType? {
        val text = offset?.trim() ?: return null
        if (text.endsWith("%")) return text.dropLast(1).toDoubleOrNull()?.let { OffsetType.Percent(it) }
        return ads.util.TimeUtils.toTimeInSeconds(text)?.let { OffsetType.Time(it) }
    }
    enum class MetricType { LINEAR_AD_METRIC, COMPANION_AD_METRIC }
}

data class InlineAd(var creatives: MutableList<Creative>? = null, var inLine: InLine? = null, var sequence: Int? = null, override var xmlString: String? = null) : XmlContainer {
    enum class AdType(val rawValue: String) { VIDEO("video"), AUDIO("audio") }
}
