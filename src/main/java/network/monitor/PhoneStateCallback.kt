package network.monitor

import android.os.Build
import android.telephony.TelephonyCallback
import androidx.annotation.RequiresApi
import app.telephony.PhoneStateMonitor

/**
 * [TelephonyCallback] for API 31+ that hands each call state to [PhoneStateMonitor].
 */
@RequiresApi(Build.VERSION_CODES.S)
class PhoneStateCallback(
    private val monitor: PhoneStateMonitor
) : TelephonyCallback(), TelephonyCallback.CallStateListener {

    override fun onCallStateChanged(state: Int) {
        monitor.onCallStateChanged(state)
    }
}
