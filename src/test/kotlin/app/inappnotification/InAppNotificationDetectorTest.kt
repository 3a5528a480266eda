/*
 * Tests that the in-app notification detector shows a dialog on the current activity and reports
 * the tapped answer, and that it reports failures instead. The helper wraps the given params in
 * MethodTypeData and points the detector's delegate at one shared tracker. Every report from a
 * test therefore lands in one list, in call order.
 */
package app.inappnotification

import ads.core.AdSdkCore
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.obleno.interactivead.internal.model.InAppNotificationParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.renvolia.templateapp.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tracking.RecordingTracker
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class InAppNotificationDetectorTest {
    private val tracker = RecordingTracker()
    private val reports = tracker.reports

    /**
     * The delegate is held weakly, so the tracker field is what keeps the recorder alive for the
     * whole test.
     */
    private fun detector(params: Any?) = InAppNotificationDetector(MethodTypeData(params)).apply {
        delegateReference = WeakReference(tracker)
    }

    @Test
    fun tappedAnswerIsDetectedByItsIndex() {
        // Setting up the activity gives the detector a current activity to show its dialog on.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val detector = detector(InAppNotificationParams("Hungry?", "Order now", listOf("Yes", "Later"), vibrate = true))
        detector.start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Walks the dialog's view tree recursively, so the test finds the buttons wherever the
        // layout puts them.
        fun buttons(v: View): List<Button> = if (v is Button) listOf(v) else
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { buttons(g.getChildAt(it)) } } ?: emptyList()
        buttons(dialog.window!!.decorView).single { it.text == "Later" }.performClick()
        // "Later" is at index 1 of listOf("Yes", "Later"), so the detection is reported as
        // detect:1, after start.
        assertEquals(listOf("start", "detect:1"), reports)
        assertFalse(dialog.isShowing)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator::class.java)).isVibrating)
    }

    @Test
    fun wrongParamsOrNoActivityFail() {
        // A String in place of InAppNotificationParams fails before start is reported. The second
        // detector reports start and then fails, because the current activity has been cleared.
        detector("not params").start()
        AdSdkCore.currentActivity = null
        detector(InAppNotificationParams()).start()
        assertEquals(listOf("fail:Wrong parameter type", "start", "fail:No current activity"), reports)
    }
}
