/*
 * Checks the trackers built by CylalixTrackerFactory for each creative type. An audio tracker
 * records each lifecycle step once in its ad session, and its recorded events are compared after
 * the main looper has idled. A video tracker created without a view refuses to start tracking. A
 * second test checks that only JSON objects in a verification list turn into script resources.
 */
package ixmelio

import adsession.CreativeType
import adsession.Partner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CylalixTrackerTest {

    @Test
    fun measuresAnAudioAdOnceAndNeedsAViewForVideo() {
        val context = RuntimeEnvironment.getApplication()
        val sessions = CylalixAdSessionFactory(Partner.createPartner("renvolia", "1.0"), OmidJsLoader(context), context)
        // Each tracker shares the same session factory and the event factories, differing only in
        // creative type.
        fun factory(type: CreativeType) = CylalixTrackerFactory(sessions, CylalixAdEventsFactory, CylalixMediaEventsFactory, type)

        // The 5f here shows up as skipOffset=5.0 in the loaded entry.
        val tracker = factory(CreativeType.AUDIO).create(mutableListOf(), CylalixTrackerData("ad1", 5f))
        tracker.onStartTracking()
        tracker.onLoaded(30.0, true)
        tracker.onImpression()
        // The impression is reported twice but appears only once in the expected list.
        tracker.onImpression()
        tracker.onStart(30.0, 0.5f)
        tracker.onFirstQuartile()
        // An empty message is recorded as "(null message)" with the GENERIC type.
        tracker.onError("")
        tracker.shutDown()
        // onComplete comes after shutDown, and the expected list ends at "finish" with no entry
        // for it.
        tracker.onComplete()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("start", "loaded:VastProperties(isSkippable=true, skipOffset=5.0, isAutoPlay=true, position=STANDALONE)",
            "impression", "start:30.0:0.5", "firstQuartile", "error:GENERIC:(null message)", "finish"), tracker.adSession!!.events)

        val video = factory(CreativeType.VIDEO).create(mutableListOf(), CylalixTrackerData("ad2", 5f, 7))
        // onStartTracking returns false for the video tracker.
        assertFalse(video.onStartTracking())
    }

    @Test
    fun aVerificationThatIsNoObjectIsSkipped() {
        // Of the three array items, only the object yields a resource; the string and the number
        // are skipped.
        val resources = CylalixUtil.toVerificationScriptResources("""["v", 1, {"vendor": "v", "resources": "https://127.0.0.1/v.js"}]""")
        assertEquals(listOf("https://127.0.0.1/v.js"), resources.map { it.resourceUrl.toString() })
    }
}
