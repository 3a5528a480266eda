package ads.module

import ads.vast.Creative
import ads.vast.InlineAd

/** What a [ModuleAd] shows of its VAST data: its type and the click URLs of its chosen creative. */
object ModuleAdHelper {
    /**
     * The type of the chosen media file; before one is chosen, VIDEO when the inline creatives hold a
     * video file, else AUDIO.
     */
    fun apparentAdType(ad: ModuleAd): InlineAd.AdType = ad.selectedMediaFile?.adType
        ?: if (ad.inlineAd.inLine?.creatives.orEmpty().any { creative -> creative.linear?.mediaFiles?.mediaFileList.orEmpty().any { it.adType == InlineAd.AdType.VIDEO } })
            InlineAd.AdType.VIDEO else InlineAd.AdType.AUDIO

    /** The click trackings of the chosen creative, then those of the wrappers' linear creatives. */
    fun allVideoClickTrackingUrlStrings(ad: ModuleAd): List<String> =
        (listOfNotNull(ad.selectedCreativeForMediaUrl) + ad.wrapperAds.flatMap { it.wrapper?.creatives.orEmpty() })
            .flatMap { creative: Creative -> creative.linear?.videoClicks?.clickTrackings.orEmpty() }

    fun videoClickThroughUrlString(ad: ModuleAd): String? = ad.selectedCreativeForMediaUrl?.linear?.videoClicks?.clickThrough
}
