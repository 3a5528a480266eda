/*
 * Checks that the tracking model opens one measurement session per ad and finishes the previous
 * session when the next one starts. The plugin is reset and initialised. A first audio ad then
 * starts with one verification script, no skip offset, a 30 s duration and volume 0.5, and gets a
 * midpoint. A second ad starts with a skip offset of 5.0, a 20 s duration and volume 1. Each
 * session records its events as strings, which the test compares in order.
 */
package app.cylalix

import ads.vast.InlineAd
import ads.vast.JavaScriptResource
import ads.vast.VastVerification
import com.obleno.cylalix.plugin.CylalixPlugin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CylalixTrackingModelTest {

    @Test
    fun startsOneSessionPerAdAndEndsThePreviousOne() {
        // Clearing the static model makes initialize build a new one, unaffected by earlier tests.
        CylalixPlugin.cylalixModel = null
        CylalixPlugin.initialize(RuntimeEnvironment.getApplication())
        val model = CylalixPlugin.cylalixModel as CylalixTrackingModel
        model.setupCylalixFactories()
        val verifications = listOf(VastVerification("vendor.com", "p=1", mutableListOf(JavaScriptResource("omid", null, "https://127.0.0.1/v.js"))))
        model.setupAndStartCylalixTracking(verifications, InlineAd.AdType.AUDIO, "ad1", null, 30.0, 0.5f, null)
        // The first session is kept here because the tracker's adSession is replaced when the
        // second ad starts.
        val first = model.cylalixTracker!!.adSession!!
        model.onMidpoint()
        model.setupAndStartCylalixTracking(emptyList(), InlineAd.AdType.AUDIO, "ad2", 5.0, 20.0, 1f, null)
        ShadowLooper.idleMainLooper()

        assertEquals("vendor.com", first.context.verificationScriptResources.single().vendorKey)
        assertEquals(listOf("start", "loaded:VastProperties(isSkippable=false, skipOffset=null, isAutoPlay=true, position=STANDALONE)",
            "impression", "start:30.0:0.5", "midpoint", "finish"), first.events)
        assertEquals(listOf("start", "loaded:VastProperties(isSkippable=true, skipOffset=5.0, isAutoPlay=true, position=STANDALONE)",
            "impression", "start:20.0:1.0"), model.cylalixTracker!!.adSession!!.events)
    }
}
