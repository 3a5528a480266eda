/*
 * Builds one VAST inline ad with four MP4 renditions, one audio file, and a companion holding a
 * static image and an HTML snippet. It checks how AdDataImpl picks media from the quality level, a
 * bitrate cap and the network, and how it picks the companion by the preferred resource type.
 * Quality and cap are set as properties on the same instance, and mediaUrlString is read again
 * after each change. The global SdkConfig.settings is changed for one check and restored in
 * finally.
 */
package app.ads.impl

import adcompanion.CompanionResourceType
import adcompanion.PreferredResourceType
import ads.vast.CompanionAds
import ads.vast.CompanionVast
import ads.vast.Creative
import ads.vast.InLine
import ads.vast.InlineAd
import ads.vast.Linear
import ads.vast.MediaFile
import ads.vast.MediaFiles
import ads.vast.StaticResource
import app.config.SdkConfig
import com.renvolia.templateapp.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import quality.QualityLevel

@RunWith(RobolectricTestRunner::class)
class AdDataImplTest {
    /**
     * The bitrate is in kbps, and the name becomes the last URL segment, so a picked URL shows
     * which rendition won.
     */
    private fun file(name: String, w: Int, h: Int, kbps: Int, type: String = "video/mp4") =
        MediaFile("http://127.0.0.1/$name", w, h, bitrate = kbps, type = type)

    private val files = listOf(file("1080", 1920, 1080, 4000), file("720", 1280, 720, 2000), file("360", 640, 360, 500),
        file("180", 320, 180, 100), file("audio", 0, 0, 128, "audio/mpeg"))
    private val companions = CompanionVast(staticResources = mutableListOf(StaticResource("http://127.0.0.1/c.png", "image/png")),
        htmlResources = mutableListOf("<b>ad</b>"))
    private fun ad() = AdDataImpl("a", InlineAd(inLine = InLine(creatives = mutableListOf(
        Creative(linear = Linear(duration = 15.0, mediaFiles = MediaFiles(files.toMutableList()))),
        Creative(companionAds = CompanionAds(mutableListOf(companions)))))), emptyList())

    @Test
    fun anAdThatIgnoresItsMediaFilesKeepsIgnoringThem() {
        // Even with LOW quality and a 600 cap set, an ad built to ignore its media files gives no
        // media URL; the duration still comes from the linear creative.
        val ad = AdDataImpl("a", ad().inlineAd, emptyList(), ignoreMediaFiles = true).apply { assetQuality = QualityLevel.LOW; preferredMaxBitRate = 600 }
        assertEquals(listOf(null, 15.0), listOf(ad.mediaUrlString, ad.duration))
    }

    @Test
    fun picksMediaForQualityBitrateAndNetworkAndCompanionByType() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val ad = ad()
        // With MP4 renditions present, the ad is expected to count as VIDEO despite the one
        // audio/mpeg file.
        assertEquals(InlineAd.AdType.VIDEO, ad.adType)
        // HIGH, MEDIUM and LOW bands of the kbps bitrates, a bitrate cap, and AUTO: 720p at most on this network
        val picked = listOf(QualityLevel.HIGH, QualityLevel.MEDIUM, QualityLevel.LOW).map { ad.assetQuality = it; ad.mediaUrlString } +
            ad.apply { preferredMaxBitRate = 600 }.mediaUrlString + ad.apply { preferredMaxBitRate = 0; assetQuality = QualityLevel.AUTO }.mediaUrlString
        // HIGH takes 1080 (4000 kbps), MEDIUM takes 360 (500), and LOW takes 180 (100). A cap of
        // 600 with LOW still set takes 360, the highest rate at or under 600. A cap of 0 with AUTO
        // takes 720. The audio file is never picked.
        assertEquals(listOf("1080", "360", "180", "360", "720").map { "http://127.0.0.1/$it" }, picked)
        assertEquals(15.0, ad.duration!!, 0.0)

        // With default settings, the HTML resource is chosen over the static image.
        assertEquals(CompanionResourceType.HTML to "<b>ad</b>", ad.companionResourceType to ad.companionResource)
        SdkConfig.settings.preferredResourceType = PreferredResourceType.IMAGE
        try {
            // A fresh ad is built after the settings change, and the image is then chosen as the
            // STATIC resource.
            assertEquals(CompanionResourceType.STATIC to "http://127.0.0.1/c.png", ad().let { it.companionResourceType to it.companionResource })
        } finally {
            // Restores the defaults so later tests do not see the IMAGE preference.
            SdkConfig.settings = SdkConfig.Settings()
        }
    }
}
