/*
 * Exercises SyroFenManager's config loading against three queued responses: valid JSON, an
 * unparsable body and a 404. The first load must apply the config, remember its URL, save the raw
 * body in the SyroFen shared preferences and notify the listener registered for id 7. The other
 * two loads must return false, keep the earlier config and write a different error code to the
 * Crashlytics log. The load helper runs the suspending call on the main scope and pumps the looper
 * until it finishes.
 */
package app.syrofen

import android.content.Context
import android.os.Looper
import app.cylevex.SyroFenManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class SyroFenTest {
    /**
     * The async block is dispatched to the main thread, which under Robolectric only runs while
     * idle() is called, so the looper is driven by hand. If the 5-second budget runs out before an
     * answer, getCompleted throws instead of returning.
     */
    private fun load(url: String, listenerId: Int): Boolean {
        val answer = MainScope().async { SyroFenManager.load(url, "server", listenerId) }
        val end = System.currentTimeMillis() + 5000
        while (!answer.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return answer.getCompleted()
    }

    @Test
    fun zcConfigIsAppliedSavedAndAnswered() = MockWebServer().use { server ->
        server.enqueue(MockResponse().setBody("""{"zone":"eu"}"""))
        server.enqueue(MockResponse().setBody("not json"))
        server.enqueue(MockResponse().setResponseCode(404))
        val url = server.url("/zc").toString()
        var notified = 0
        // The listener is keyed by 7, which is the id passed with the first load.
        SyroFenManager.setListener(7) { notified++ }

        assertTrue(load(url, 7))
        assertEquals("eu", SyroFenManager.syroFen!!.getString("zone"))
        assertEquals(url, SyroFenManager.zcUrl)
        // The saved value is compared character for character with the response body text.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SyroFen", Context.MODE_PRIVATE)
        assertEquals("""{"zone":"eu"}""", prefs.getString("zc", null))
        assertEquals(1, notified)

        // An unparsable body answers false, keeps the config and logs the error code.
        assertFalse(load(url, 8))
        assertEquals("eu", SyroFenManager.syroFen!!.getString("zone"))
        val logs = FirebaseCrashlytics.getInstance().logs
        // UNDEFINED is the code expected when the body cannot be parsed as JSON.
        assertTrue(logs.contains("E/SyroFen: ZC load from server failed: UNDEFINED"))
        // A failed fetch answers false and logs the failure's own code.
        assertFalse(load(url, 9))
        // The 404 produces a different code than the parse failure, so the log tells the two
        // failure paths apart.
        assertTrue(logs.contains("E/SyroFen: ZC load from server failed: RESPONSE_HTTP_STATUS_CODE_NOT_HANDLED"))
    }
}
