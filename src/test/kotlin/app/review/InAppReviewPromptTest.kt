/*
 * Checks that the in-app review prompt runs against a fake review manager and records the attempt
 * in default shared preferences.
 */
package app.review

import android.preference.PreferenceManager
import com.google.android.play.core.review.testing.FakeReviewManager
import com.renvolia.templateapp.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class InAppReviewPromptTest {
    @Test
    fun promptsOnTheCurrentActivityAndStampsTheAttempt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Replaces the prompt's private reviewManager by reflection with Play's FakeReviewManager.
        InAppReviewPrompt::class.java.getDeclaredField("reviewManager").apply { isAccessible = true }
            .set(InAppReviewPrompt, FakeReviewManager(activity))
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        var shown: Boolean? = null
        InAppReviewPrompt.promptNow(prefs) { shown = it }
        // Lets the queued review callbacks run on the main looper before the result is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, shown)
        // The attempt is stamped under the remind-me-later key.
        assertTrue(prefs.getBoolean("app_rate_remind_me_later", false))
    }
}
