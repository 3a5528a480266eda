/*
 * Runs each ad action under Robolectric and checks, in order, the events its listener gets, along
 * with the activity or download the action launches. All tests share one listener that writes each
 * track event as its state followed by its params, each internal event by name, and each finish as
 * "finish". One list therefore shows the order across several actions in a test. run attaches that
 * listener and starts the action, and nextStarted takes the next activity the app started.
 */
package action

import android.Manifest
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import com.obleno.interactivead.internal.action.PermissionActivity
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.CallParams
import com.obleno.interactivead.internal.model.DownloadPassParams
import com.obleno.interactivead.internal.model.NavigateParams
import com.obleno.interactivead.internal.model.PermissionParams
import com.obleno.interactivead.internal.model.PlayMediaFileParams
import event.ActionInternalEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Grows across all actions of a test, so each assertion compares the whole sequence so far.
     */
    private val events = mutableListOf<String>()
    private val listener = object : ActionListener {
        override fun actionTrackEvent(action: Action, state: ActionState, params: Map<String, String>?) {
            // With params the map is printed after the state, for example DENIED{key=value}; with
            // none, only the state name is written.
            events += "$state${params ?: ""}"
        }
        override fun actionInternalEvent(action: Action, event: ActionInternalEvent) { events += "$event" }
        override fun logActionDidFinish(action: Action) { events += "finish" }
    }

    /**
     * Inside apply, listener is the action's own property, so the test's listener has to be named
     * with this@ActionsTest; the action holds it only through a weak reference, and the test field
     * keeps it alive.
     */
    private fun run(action: Action) = action.apply { listener = WeakReference(this@ActionsTest.listener) }.start()
    /**
     * Robolectric removes each intent it hands back, so every call sees the following start, and
     * null when none is left.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun playMediaExtendsTheAdOnlyForAPositiveDuration() {
        // 30 s is a positive duration and extends the ad (EXTENDED, then EXTEND_AD), while 0 s
        // ends in ERROR; both actions finish.
        run(PlayMediaAction(ActionTypeData(params = PlayMediaFileParams(30.0))))
        run(PlayMediaAction(ActionTypeData(params = PlayMediaFileParams(0.0))))
        assertEquals(listOf("EXTENDED", "EXTEND_AD", "finish", "ERROR", "finish"), events)
    }

    @Test
    fun navigateOpensTheChosenAppOrTheFallback() {
        // Registers an activity that takes geo: VIEW intents, so the navigation app named in the
        // params can be found and started.
        val waze = ComponentName("com.waze", "com.waze.FreeMapAppActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(waze)
        shadowOf(app.packageManager).addIntentFilterForActivity(waze, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("geo")
        })
        run(NavigateAction(ActionTypeData(params = NavigateParams(query = "coffee", navigationApp = "waze"))))
        // A query without coordinates becomes geo:0,0?q=coffee, sent to that app's package.
        assertEquals("geo:0,0?q=coffee com.waze", nextStarted()!!.let { "${it.data} ${it.`package`}" })
        // No activity is registered for this navigation app, so the action opens fallbackUri and
        // reports FALLBACK.
        run(NavigateAction(ActionTypeData(params = NavigateParams(latitude = 1.5, longitude = 2.0, label = "Shop",
            navigationApp = "here", fallbackUri = "https://maps.example/shop"))))
        assertEquals("https://maps.example/shop", nextStarted()!!.data.toString())
        // No app takes the link and no fallback is given
        shadowOf(app).checkActivities(true)
        // With activity checks on, starting an intent that no activity resolves fails, and the
        // action reports ERROR.
        run(NavigateAction(ActionTypeData(params = NavigateParams(query = "coffee", navigationApp = "osm"))))
        // Each of the three navigations finishes exactly once, after STARTED, FALLBACK and ERROR
        // in turn.
        assertEquals(listOf("STARTED", "finish", "FALLBACK", "finish", "ERROR", "finish"), events)
    }

    @Test
    fun directCallIsPlacedAndFinishesWhenTheCallEnds() {
        // With both permissions the action can place the call itself and follow its state.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        run(PhoneAction(ActionTypeData(params = CallParams("+49301234567", directCall = true))))
        assertEquals(Intent.ACTION_CALL, nextStarted()!!.action)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // Sets a call state, then idles the main looper until the expected event is logged or 2 s
        // pass; a timeout shows up in the final assertion.
        fun await(state: Int, event: String) {
            telephony.setCallState(state)
            val deadline = System.currentTimeMillis() + 2000
            while (event !in events && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        }
        await(TelephonyManager.CALL_STATE_OFFHOOK, "STARTED")
        // Off-hook reports STARTED, and a later idle state reports STOPPED and finishes the
        // action.
        await(TelephonyManager.CALL_STATE_IDLE, "STOPPED")
        // A text that is not a phone number ends in ERROR.
        run(PhoneAction(ActionTypeData(params = CallParams("not a number", directCall = false))))
        assertEquals(listOf("STARTED", "STOPPED", "finish", "ERROR", "finish"), events)
    }

    @Test
    fun dialledFallbackFinishesOnceWhateverTheCallDoes() {
        val call = ActionTypeData(params = CallParams("+49301234567", directCall = true))
        // The first run has neither permission and the second has only READ_PHONE_STATE, yet both
        // end up dialled through the fallback.
        run(PhoneAction(call))
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        run(PhoneAction(call))
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // These call states arrive after both actions have finished and must add no events.
        listOf(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE).forEach { telephony.setCallState(it) }
        // Gives any posted callback time to be queued before the looper is drained.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // Each run reports FALLBACK and DIALED and finishes exactly once.
        assertEquals(listOf("FALLBACK", "DIALED", "finish", "FALLBACK", "DIALED", "finish"), events)
    }

    @Test
    fun passWithoutAHandlingAppFallsBackToTheImageDownload() {
        // No app handles the pass type here, so the action downloads the image URL instead.
        run(DownloadPassAction(ActionTypeData(params = DownloadPassParams(
            "http://localhost/coupon.pkpass", "application/vnd.apple.pkpass", "http://localhost/coupon.png"))))
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The first queued download request holds the fallback image URL.
        assertEquals("http://localhost/coupon.png", downloads.getRequest(0).let { shadowOf(it).uri.toString() })
        assertEquals(listOf("FALLBACK", "STARTED", "finish"), events)
        // The download ends without a file: FAILED, and the image action finishes too
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        // Runs the receiver of the completion broadcast before checking.
        shadowOf(Looper.getMainLooper()).idle()
        // FAILED and a second finish follow the three events logged at the start.
        assertEquals(listOf("FALLBACK", "STARTED", "finish", "FAILED", "finish"), events)
    }

    @Test
    fun permissionsAreAskedThroughTheSharedActivity() {
        // Never asked before, so no rationale yet: the permission is asked
        run(PermissionAction(ActionTypeData(params = PermissionParams(listOf("camera", "unknown")))))
        // The action starts the shared PermissionActivity, which asks for the permissions.
        assertEquals(PermissionActivity::class.java.name, nextStarted()!!.component!!.className)
        // Robolectric does not launch started intents, so the activity is built and set up here,
        // and that makes it request the permission.
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        // Only camera maps to a platform permission, and unknown is left out of the request.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // A denial reports DENIED with the permission as a param and closes the activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(activity.isFinishing)
        // Asked before and refused for good: the user is sent to the app's settings
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        run(PermissionAction(ActionTypeData(params = PermissionParams(listOf("camera")))))
        // This activity finds the permission refused with no rationale to show, so it opens the
        // app's settings and reports SEND_TO_SETTINGS.
        Robolectric.buildActivity(PermissionActivity::class.java).setup()
        // Every action finishes once, and only the denial carries the refused permission in its
        // params.
        assertEquals(listOf("DENIED{aw_0_awz.permission=${Manifest.permission.CAMERA}}", "finish", "SEND_TO_SETTINGS", "finish"), events)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted()!!.action)
    }
}
