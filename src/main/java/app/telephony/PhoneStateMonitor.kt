/*
 * Subscribes to call-state changes through TelephonyManager. From Android 12 (API 31) on it uses a
 * TelephonyCallback on a single-thread executor, and before that a PhoneStateListener. The
 * registered flag turns repeated register or unregister calls into no-ops, so the two calls must
 * alternate to take effect. Each provider is built with this monitor, and a failure in either
 * direction is logged and not thrown.
 */
package app.telephony

import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import network.monitor.Api31TelephonyProvider
import network.monitor.LegacyTelephonyProvider
import logging.LogLevel
import logging.Logger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class PhoneStateMonitor(
    internal val telephonyManager: TelephonyManager,
    internal val onCallStateChanged: (Int) -> Unit
) {

    private var executor: ExecutorService? = null
    private val registered = AtomicBoolean(false)
    /**
     * lazy takes the provider as its initializer, so the callback is produced only on the first
     * read of value, and it may be null.
     */
    private val telephonyCallback = lazy(Api31TelephonyProvider(this))
    private val phoneStateListener = lazy(LegacyTelephonyProvider(this))

    fun isRegistered() = registered.get()

    fun registerTelephonyCallback() {
        if (registered.get()) return
        try {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                    val telephonyCallback = telephonyCallback.value
                    if (telephonyCallback != null) {
                        // A new executor for each registration delivers callbacks in order on one
                        // background thread; unregister shuts it down.
                        executor = Executors.newSingleThreadExecutor()
                        telephonyManager.registerTelephonyCallback(executor!!, telephonyCallback)
                    }
                }
                else -> {
                    telephonyManager.listen(phoneStateListener.value, PhoneStateListener.LISTEN_CALL_STATE)
                }
            }
            // The flag is set only after registration succeeds, so after an exception it stays
            // false and a later call tries again.
            registered.set(true)
        } catch (e : Exception) {
            Logger.log(LogLevel.e, "TelephonyCallback", e.message ?: "")
        }
    }

    fun unregisterTelephonyCallback() {
        if (!registered.get()) return
        try {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                    val telephonyCallback = telephonyCallback.value
                    if (telephonyCallback != null) {
                        telephonyManager.unregisterTelephonyCallback(telephonyCallback)
                    }
                    executor?.shutdown()
                    executor = null
                }
                else -> {
                    telephonyManager.listen(phoneStateListener.value, PhoneStateListener.LISTEN_NONE)
                }
            }
            registered.set(false)
        } catch (e : Exception) {
            Logger.log(LogLevel.e, "TelephonyCallback", e.message ?: "")
        }
    }
}
