package network.monitor

import android.telephony.PhoneStateListener

/**
 * [PhoneStateListener] for API levels prior to 31 that forwards each data-connection network type
 * to [DataConnectionMonitor].
 */
@Suppress("DEPRECATION")
class DataConnectionStateListener(
    private val monitor: DataConnectionMonitor
) : PhoneStateListener() {

    @Deprecated("Deprecated in Java")
    override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
        monitor.onDataConnectionStateChanged(networkType)
    }
}
