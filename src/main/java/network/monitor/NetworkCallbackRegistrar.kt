package network.monitor

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import java.util.concurrent.atomic.AtomicBoolean
import logging.LogLevel
import logging.Logger

/**
 * Registers and manages the lifecycle of network callbacks for both API 31+ and legacy APIs.
 *
 * This class encapsulates the logic for registering and unregistering network callbacks,
 * and forwards relevant network events to injected handlers.
 *
 * @param connectivityManager The [ConnectivityManager] instance for registering callbacks.
 * @param onNetworkConnected Function called when a network is connected, with the network handle and capabilities.
 * @param onLost Function called when a network is lost, with the network handle.
 */
class NetworkCallbackRegistrar(
    internal val connectivityManager: ConnectivityManager,
    internal val onNetworkConnected: (Network, NetworkCapabilities) -> Unit,
    internal val onLost: (Network) -> Unit
) {
    private val registered = AtomicBoolean(false)

    private val legacyCallback by lazy { LegacyNetworkCallback(this@NetworkCallbackRegistrar) }

    /**
     * Null below API 31, so `apiCallback ?: legacyCallback` falls back to the legacy class. Both
     * are lazy, so register and unregister hand ConnectivityManager the same instance, which
     * unregistering needs.
     */
    private val apiCallback: ConnectivityManager.NetworkCallback? by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return@lazy null
        return@lazy Api31NetworkCallback(this@NetworkCallbackRegistrar)
    }

    /**
     * Returns true if a network callback is currently registered.
     */
    fun isRegistered(): Boolean {
        return registered.get()
    }

    /**
     * Registers the appropriate network callback for the current API level.
     * If already registered, does nothing.
     */
    @Suppress("DEPRECATION")
    fun registerNetworkCallback() {
        if (registered.get()) return

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Follows only the system default network, so events track whichever network is
                // currently the default.
                connectivityManager.registerDefaultNetworkCallback(apiCallback ?: legacyCallback)
            } else {
                // Before API 24, any Internet-capable Wi-Fi, cellular or Ethernet network matches,
                // so several networks can be reported, not just the default.
                connectivityManager.registerNetworkCallback(
                    NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                        .build(),
                    legacyCallback
                )
            }
            // Set only after registration returns; a failure leaves it false and the next call
            // retries.
            registered.set(true)

        } catch (e: Exception) {
            // Failures are logged, not thrown; callers learn of them only through isRegistered().
            Logger.log(LogLevel.ERROR, "NetworkCallback", e.message ?: "")
        }
    }

    /**
     * Unregisters the currently registered network callback.
     * If not registered, does nothing.
     */
    @Suppress("DEPRECATION")
    fun unregisterNetworkCallback() {
        if (!registered.get()) return

        // Not inside a try: if this throws, the flag stays true.
        connectivityManager.unregisterNetworkCallback(apiCallback ?: legacyCallback)
        registered.set(false)
    }
}
