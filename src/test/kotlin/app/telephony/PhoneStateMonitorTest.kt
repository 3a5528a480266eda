/*
 * Checks that PhoneStateMonitor passes call states to its callback while it is registered. The
 * callback receives the idle state on registration and the off-hook state set through the
 * Robolectric shadow, and nothing after unregistering.
 */
package app.telephony

import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.CALL_STATE_IDLE
import android.telephony.TelephonyManager.CALL_STATE_OFFHOOK
import android.telephony.TelephonyManager.CALL_STATE_RINGING
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneStateMonitorTest {

    @Test
    fun handsEachCallStateToItsCallbackUntilStopped() {
        val telephonyManager = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)
        val states = mutableListOf<Int>()
        val monitor = PhoneStateMonitor(telephonyManager) { states += it }
        monitor.registerTelephonyCallback()
        // The expected list still holds a single IDLE, so registering twice adds no second
        // callback.
        monitor.registerTelephonyCallback()
        shadowOf(telephonyManager).setCallState(CALL_STATE_OFFHOOK)
        monitor.unregisterTelephonyCallback()
        shadowOf(telephonyManager).setCallState(CALL_STATE_RINGING)
        // RINGING is absent because it was set after unregisterTelephonyCallback.
        assertEquals(listOf(CALL_STATE_IDLE, CALL_STATE_OFFHOOK), states)
    }
}
