package network.monitor

import android.telephony.PhoneStateListener
import app.telephony.PhoneStateMonitor

/**
 * Provider function that creates a [LegacyPhoneStateListener] for use with [PhoneStateMonitor].
 *
 * @param monitor The parent [PhoneStateMonitor] instance for event delegation.
 */
class LegacyTelephonyProvider(
    private val monitor: PhoneStateMonitor
) : () -> PhoneStateListener {

    /**
     * Creates and returns a new [LegacyPhoneStateListener] instance.
     */
    override fun invoke() = LegacyPhoneStateListener(monitor)
}
