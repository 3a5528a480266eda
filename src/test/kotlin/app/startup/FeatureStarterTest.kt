/*
 * Checks that feature start-up depends on a remote settings fetch. The mock server first answers
 * 500, then sends a body whose gatekeeper flags turn two features on and one off. A start made
 * after a crash report must not fetch again. The idleFor helper drains the Robolectric main looper
 * in 5 ms steps, so work posted back to the main thread runs while the test polls the features'
 * shared flags.
 */
package app.startup

import aam.AutomaticAdvancedMatching
import android.os.Looper
import cloudbridge.CloudBridge
import crash.CrashReporter
import deactivation.EventDeactivation
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import privacy.PrivacyProtection
import settings.AppSettingsFetcher

@RunWith(RobolectricTestRunner::class)
class FeatureStarterTest {
    /**
     * Loops until the predicate holds or the time budget runs out, whichever comes first. With the
     * default predicate it idles the main looper for the whole duration, so idleFor(200) gives
     * roughly forty idle rounds.
     */
    private fun idleFor(millis: Long, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun enabledFeaturesStartAfterSettingsFetch() = MockWebServer().use { server ->
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("""{"gateKeepers":[{"name":"AAM","value":true},""" +
            """{"name":"CloudBridge","value":true},{"name":"PrivacyProtection","value":false}]}"""))
        // Must be set before the first start, because the mock server serves its queued responses
        // in order and the 500 has to come first.
        AppSettingsFetcher.settingsUrl = server.url("/app-settings").toString()

        // A failed fetch enables nothing.
        FeatureStarter.start()
        // Waiting for the first request only proves the fetch was sent. The extra 200 ms lets any
        // handling of the response finish before the flags are checked.
        idleFor(5000) { server.requestCount == 1 }
        idleFor(200)
        assertFalse(AutomaticAdvancedMatching.isEnabled || CloudBridge.isEnabled)

        FeatureStarter.start()
        // The second queued body is served here; the test polls until it has enabled CloudBridge
        // and then checks both gatekeepers that were sent as true.
        idleFor(5000) { CloudBridge.isEnabled }
        assertTrue(AutomaticAdvancedMatching.isEnabled && CloudBridge.isEnabled)
        // PrivacyProtection was sent as false and EventDeactivation does not appear in the body,
        // so both stay off.
        assertFalse(PrivacyProtection.isEnabled || EventDeactivation.isEnabled)

        // Once marked as crashing, a start does nothing.
        CrashReporter.handleThrowable(IllegalStateException("test"), FeatureStarter::class.java)
        FeatureStarter.start()
        idleFor(300)
        // A count of two means the third start, made after the crash report, never reached the
        // server.
        assertEquals(2, server.requestCount)
    }
}
