/*
 * Checks the advertising-ID helpers on a Robolectric application where Play services lookups find
 * nothing. Four lookups each get a callback that records both the answer and the thread it ran on.
 * The test then expects empty answers ("", false or null), exactly one answer per lookup, and
 * every answer delivered on the main looper's thread.
 */
package adverts

import org.robolectric.RuntimeEnvironment
import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdvertisingExtensionsTest {
    @Test
    fun withoutPlayServicesTheLookupsAnswerEmptyOnTheMainThread() {
        val context = RuntimeEnvironment.getApplication() as Context
        val results = mutableListOf<Any?>()
        val threads = mutableSetOf<Thread>()
        context.getGoogleAdvertisingId { results += it; threads += Thread.currentThread() }
        context.isGoogleAdTrackingLimited { results += it; threads += Thread.currentThread() }
        context.getGoogleAdvertisingInfo { results += it; threads += Thread.currentThread() }
        app.ads.getAdvertisingId(context) { results += it; threads += Thread.currentThread() }
        val end = System.currentTimeMillis() + 5000
        // Runs the main looper's posted tasks until all four callbacks have answered, giving up
        // after 5 s of wall time.
        while (results.size < 4 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        // A set comparison only shows that each of the three empty values appeared; the size check
        // on the next line rules out a missing or doubled answer.
        assertEquals(setOf("", false, null), results.toSet())
        assertEquals(4, results.size)
        // A single-element set means every callback ran on the main thread, whichever thread did
        // the lookup.
        assertEquals(setOf(Looper.getMainLooper().thread), threads)
    }
}
