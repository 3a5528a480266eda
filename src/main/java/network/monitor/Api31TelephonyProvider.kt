package network.monitor

import android.os.Build
import android.telephony.TelephonyCallback
import app.telephony.PhoneStateMonitor

/**
 * Provider function that creates a [PhoneStateCallback] for API 31+ or null for legacy APIs.
 *
 * @param monitor The parent [PhoneStateMonitor] instance for event delegation.
 */
class Api31TelephonyProvider(
    private val monitor: PhoneStateMonitor
) : () -> TelephonyCallback? {

    /**
     * Creates and returns a [PhoneStateCallback] if the API level is 31 or higher.
     */
    override fun invoke(): TelephonyCallback? {
        // PhoneStateCallback is built only on API 31+, where TelephonyCallback exists; below that
        // callers receive null and must handle it.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) null else PhoneStateCallback(monitor)
    }
}
