package network.monitor

import android.os.Build
import android.telephony.TelephonyCallback
import androidx.annotation.RequiresApi

/**
 * [TelephonyCallback] for API 31+ that forwards each data-connection network type to
 * [DataConnectionMonitor].
 */
@RequiresApi(Build.VERSION_CODES.S)
class DataConnectionStateCallback(
    private val monitor: DataConnectionMonitor
) : TelephonyCallback(), TelephonyCallback.DataConnectionStateListener {

    override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
        monitor.onDataConnectionStateChanged(networkType)
    }
}
