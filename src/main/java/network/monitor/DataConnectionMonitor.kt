package network.monitor

import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import logging.LogLevel
import logging.Logger

/**
 * Monitors cellular data connection state changes and manages Telephony callback registration.
 *
 * @property telephonyManager The [TelephonyManager] instance for listening to data connection changes.
 * @property onDataConnectionStateChanged Called when the data connection state changes,
 * with the new network type.
 */
class DataConnectionMonitor(
    internal val telephonyManager: TelephonyManager,
    internal val onDataConnectionStateChanged: (networkType: Int) -> Unit,
) {

    private val registered = AtomicBoolean(false)

    /**
     * A fresh executor per registration delivers callbacks off the caller's thread; it is shut
     * down and cleared on unregister.
     */
    private var executor: ExecutorService? = null

    /**
     * Lazy so unregistering passes the exact instance that was registered. Null below API 31.
     */
    private val telephonyCallback: TelephonyCallback? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) DataConnectionStateCallback(this) else null
    }
    private val phoneListener by lazy { DataConnectionStateListener(this) }

    /**
     * Returns true if the telephony callback is currently registered.
     */
    fun isRegistered(): Boolean {
        return registered.get()
    }

    /**
     * Registers the appropriate telephony callback for the current API level.
     * If already registered, does nothing.
     */
    @Suppress("DEPRECATION")
    fun registerTelephonyCallback() {
        if (registered.get()) return

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (telephonyCallback != null) {
                    // A single thread delivers data-state events one at a time, in order.
                    executor = Executors.newSingleThreadExecutor()
                    telephonyManager.registerTelephonyCallback(executor!!, telephonyCallback!!)
                }
            } else {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE)
            }
            // Set only after registration succeeds; on failure the error is logged and the next
            // call retries.
            registered.set(true)

        } catch (e: Exception) {
            Logger.log(LogLevel.ERROR, "TelephonyCallback", e.message ?: "")
        }
    }

    /**
     * Unregisters the currently registered telephony callback.
     * If not registered, does nothing.
     */
    fun unregisterTelephonyCallback() {
        if (!registered.get()) return

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (telephonyCallback != null) {
                    telephonyManager.unregisterTelephonyCallback(telephonyCallback!!)
                }
                // Unregistered before shutdown so no new events are submitted; shutdown still lets
                // queued ones run.
                executor?.shutdown()
                executor = null
            } else {
                // LISTEN_NONE stops every event for this listener.
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE)
            }
            // Cleared only when unregistering did not throw; otherwise the flag stays true.
            registered.set(false)

        } catch (e: Exception) {
            Logger.log(LogLevel.ERROR, "TelephonyCallback", e.message ?: "")
        }
    }
}
