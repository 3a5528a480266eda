package adbase

import ads.vast.AdParameters
import ads.vast.Advertiser
import ads.vast.InlineAd
import ads.vast.Pricing

/** An ad as an ad manager holds it. */
interface Ad {
    val adFormat: AdFormat
    val adParameters: AdParameters?
    var adType: InlineAd.AdType
    val advertiser: Advertiser?
    val allCompanions: List<*>
    val creativeExtensions: List<*>
    val duration: Double?
    val extensions: List<*>
    var hasCompanion: Boolean
    val height: Int?
    val id: String?
    val mediaUrlString: String?
    val pricing: Pricing?
    val skipOffset: Double?
    val width: Int?
}

/** NORMAL ads are the ones a manager lists as its ads. */
enum class AdFormat { NORMAL, EXTENDED }
