/*
 * Checks which analytics params defaultAnalyticsParams builds from an ad manager, a module ad and
 * a macro context. fake turns method names paired with answers into a dynamic proxy of an
 * interface: each listed method returns its answer and every other method returns null.
 */
package ads.analytics

import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import ads.vast.AdSystem
import ads.vast.CompanionVast
import ads.vast.Creative
import ads.vast.InLine
import ads.vast.InlineAd
import ads.vast.MediaFile
import app.analytics.AnalyticsLifecycle
import macro.MacroContext
import org.junit.Assert.assertEquals
import org.junit.Test
import java.lang.reflect.Proxy

class AdAnalyticsParamsTest {
    /**
     * Answers depend on the method name alone, so property getters must be given by their compiled
     * names, such as getAds.
     */
    private inline fun <reified T> fake(vararg answers: Pair<String, Any?>): T = answers.toMap().let { map ->
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, m, _ -> map[m.name] } as T
    }

    private fun macro(id: String) = MacroContext(transactionId = id)

    @Test
    fun paramsComeFromManagerAndAdWithSizeOfCompanionForAudioAndOfMediaForVideo() {
        // The manager supplies lifecycle id L1, an ad count of 2 from its two ads, and its own
        // macro context.
        val manager = fake<AdBaseManagerForModules>("getAnalyticsLifecycle" to AnalyticsLifecycle(null, "L1"),
            "getAds" to mutableListOf(1, 2), "getMacroContext" to macro("fromManager"))
        fun ad(type: InlineAd.AdType) = fake<ModuleAd>("getId" to "ad1", "getSkipOffset" to 5.0, "apparentAdType" to type,
            "getInlineAd" to InlineAd(inLine = InLine(AdSystem("srv")), sequence = 2),
            "getSelectedCreativeForMediaUrl" to Creative(creativeId = "c1"),
            "getSelectedCompanionVast" to CompanionVast(300, 250), "getSelectedMediaFile" to MediaFile("m", 640, 360))

        // For audio the size comes from the companion (300 by 250), and the manager's transaction
        // id wins over the one passed in.
        val audio = defaultAnalyticsParams(manager, ad(InlineAd.AdType.AUDIO), macro("fromArgument"))
        assertEquals(mapOf("appState" to "bg", "adsLifecycleId" to "L1", "adCount" to 2, "transactionId" to "fromManager",
            "adId" to "ad1", "skipOffset" to 5.0, "adType" to "audio", "adSystem" to "srv", "adSequence" to 2,
            "creativeId" to "c1", "width" to 300, "height" to 250), audio)
        // Without a manager the transaction id passed in is used, and a video ad takes its size
        // from the media file (640 by 360).
        val video = defaultAnalyticsParams(null, ad(InlineAd.AdType.VIDEO), macro("fromArgument"))
        assertEquals(listOf("fromArgument", 640, 360), listOf(video["transactionId"], video["width"], video["height"]))
    }
}
