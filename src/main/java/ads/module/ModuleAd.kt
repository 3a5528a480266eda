/*
 * Extends Ad with the VAST data a module works with: the inline ad and its wrapper chain, the
 * selected creatives, media file and companion, and the click, impression, error, tracking and
 * verification data. ModuleEventBroadcaster hands an event's ad to modules only when it implements
 * this interface, so ads of other types never reach modules. Most selected and resource members
 * are nullable and are paired with hasFound flags, so a module should check them before using a
 * selection.
 */
package ads.module

import ads.vast.AdParameters
import ads.vast.Advertiser
import ads.vast.Creative
import ads.vast.CompanionVast
import ads.vast.Impression
import ads.vast.InlineAd
import ads.vast.MediaFile
import ads.vast.Pricing
import ads.vast.TrackingEvent
import ads.vast.VastVerification
import adbase.Ad
import adbase.AdFormat
import adcompanion.CompanionResourceType
import quality.QualityLevel

interface ModuleAd : Ad {
    fun addAdCompanion(companionToAdd: String)
    val adParametersString: String?
    val allVastVerifications: List<VastVerification>
    val allVideoClickTrackingUrlStrings: List<String>
    var assetQuality: QualityLevel
    val companionResource: String?
    val companionResourceType: CompanionResourceType?
    val errorUrlStrings: List<String>?
    override var hasCompanion: Boolean
    val hasFoundCompanion: Boolean
    val hasFoundMediaFile: Boolean
    val inlineAd: InlineAd
    /**
     * preferredMaxBitRate and assetQuality are mutable, so a module can change them after the ad
     * exists.
     */
    var preferredMaxBitRate: Int
    val selectedCompanionVast: CompanionVast?
    val selectedCreativeForCompanion: Creative?
    val selectedCreativeForMediaUrl: Creative?
    val selectedMediaFile: MediaFile?
    val videoClickThroughUrlString: String?
    val wrapperAds: List<InlineAd>

    fun apparentAdType(): InlineAd.AdType
    val isExtension: Boolean
    fun mediaFiles(): List<MediaFile>
    fun impressions(): List<Impression>
    fun trackingEvents(
        type: TrackingEvent.EventType,
        metricType: TrackingEvent.MetricType
    ): List<TrackingEvent>

    // Abstract from Ad interface
    override val adFormat: AdFormat
    override val adParameters: AdParameters?
    override var adType: InlineAd.AdType
    override val advertiser: Advertiser?
    override val allCompanions: List<*>
    override val creativeExtensions: List<*>
    override val duration: Double?
    override val extensions: List<*>
    override val height: Int?
    override val id: String?
    override val mediaUrlString: String?
    override val pricing: Pricing?
    override val skipOffset: Double?
    override val width: Int?
}
