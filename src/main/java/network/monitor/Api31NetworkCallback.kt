package network.monitor

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Concrete [ConnectivityManager.NetworkCallback] for API 31+ that delegates all event handling to
 * [NetworkCallbackRegistrar].
 *
 * @param registrar The [NetworkCallbackRegistrar] that receives all callback events.
 */
@RequiresApi(Build.VERSION_CODES.S)
class Api31NetworkCallback(
    private val registrar: NetworkCallbackRegistrar
) : ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {

    /**
     * Handles changes in network capabilities for the specified network.
     * Delegates to [NetworkCallbackRegistrar.onNetworkConnected].
     */
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // Every capability change is reported as a connection, so the registrar may get the same
        // network many times. FLAG_INCLUDE_LOCATION_INFO lets these capabilities carry Wi-Fi
        // details when location permission is held.
        registrar.onNetworkConnected(network, networkCapabilities)
    }

    /**
     * Handles loss of network connectivity. Delegates to [NetworkCallbackRegistrar.onLost].
     */
    override fun onLost(network: Network) {
        super.onLost(network)
        // Forwarded for any tracked network; the registrar's handler decides whether it matters.
        registrar.onLost(network)
    }
}
