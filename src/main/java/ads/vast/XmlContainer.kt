package ads.vast

/** A VAST element that keeps the XML it was read from. */
interface XmlContainer {
    var xmlString: String?
}

data class AdParameters(var value: String = "", override var xmlString: String? = null) : XmlContainer

data class Advertiser(var value: String = "", override var xmlString: String? = null) : XmlContainer

data class UniversalAdId(var value: String = "", override var xmlString: String? = null) : XmlContainer

data class VideoClicks(var clickThrough: String? = null, override var xmlString: String? = null, var clickTrackings: MutableList<String>? = null) : XmlContainer

/** [bitrate] is in kbps as VAST gives it; [type] is the MIME type, which tells an audio file from a video one. */
data class MediaFile(var value: String = "", var width: Int? = null, var height: Int? = null, override var xmlString: String? = null, var bitrate: Int? = null, var type: String? = null) : XmlContainer {
    val adType: InlineAd.AdType get() = if (type?.startsWith("audio") == true) InlineAd.AdType.AUDIO else InlineAd.AdType.VIDEO
}

data class CompanionVast(
    var width: Int? = null, var height: Int? = null, override var xmlString: String? = null,
    var htmlResources: MutableList<String>? = null, var iFrameResources: MutableList<String>? = null,
    var staticResources: MutableList<StaticResource>? = null, var trackingEvents: MutableList<TrackingEvent>? = null
) : XmlContainer

data class CompanionAds(var companionList: MutableList<CompanionVast>? = null, override var xmlString: String? = null) : XmlContainer

data class VastVerification(
    var vendor: String? = null, var verificationParameters: String? = null,
    var javaScriptResources: MutableList<JavaScriptResource>? = null, override var xmlString: String? = null
) : XmlContainer

/** [event] is the VAST event name of the tracking URL [value], such as "firstQuartile". */
data class TrackingEvent(var value: String = "", override var xmlString: String? = null, var offset: String? = null, var event: String? = null) : XmlContainer {
    enum class EventType {
        START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, PROGRESS, MUTE, UNMUTE, PAUSE, RESUME;

        /** The VAST event name: FIRST_QUARTILE gives "firstQuartile". */
        fun toStringValue(): String = name.lowercase().split('_').mapIndexed { i, part -> if (i == 0) part else part.replaceFirstChar(Char::uppercase) }.joinToString("")
    }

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

data class InlineAd(var creatives: MutableList<Creative>? = null, var inLine: InLine? = null, var sequence: Int? = null, override var xmlString: String? = null, var wrapper: Wrapper? = null) : XmlContainer {
    enum class AdType(val rawValue: String) { VIDEO("video"), AUDIO("audio") }
}
