package network.monitor

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Concrete [ConnectivityManager.NetworkCallback] for API levels prior to 31 that delegates all
 * event handling to [NetworkCallbackRegistrar].
 *
 * @param registrar The [NetworkCallbackRegistrar] that receives all callback events.
 */
class LegacyNetworkCallback(
    private val registrar: NetworkCallbackRegistrar
) : ConnectivityManager.NetworkCallback() {

    /**
     * Called when the capabilities of a network change.
     * Delegates to [NetworkCallbackRegistrar.onNetworkConnected].
     */
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // Fires on every capability change, not only on connect, so the same network can be
        // reported many times.
        registrar.onNetworkConnected(network, networkCapabilities)
    }

    /**
     * Called when a network is lost.
     * Delegates to [NetworkCallbackRegistrar.onLost].
     */
    override fun onLost(network: Network) {
        super.onLost(network)
        // Nothing is filtered here; the registrar's handler compares the lost network with the
        // stored one.
        registrar.onLost(network)
    }
}
