package network.monitor

import android.telephony.PhoneStateListener
import app.telephony.PhoneStateMonitor

/**
 * [PhoneStateListener] for API levels prior to 31 that hands each call state to [PhoneStateMonitor].
 */
@Suppress("DEPRECATION")
class LegacyPhoneStateListener(
    private val monitor: PhoneStateMonitor
) : PhoneStateListener() {

    @Deprecated("Deprecated in Java")
    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        monitor.onCallStateChanged(state)
    }
}
