package network2

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Forwards connectivity events to its owner, which holds the reported network type.
 */
internal class CapabilityCallback(
        val owner: DeviceNetworkObserver
) : ConnectivityManager.NetworkCallback() {

    /** The capabilities last reported for each matching network still connected. */
    private val networks = LinkedHashMap<Network, NetworkCapabilities>()

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        networks[network] = networkCapabilities
        DeviceNetworkObserver.updateNetworkType(owner, networkCapabilities)
    }

    override fun onLost(network: Network) {
        networks.remove(network)
        // A lost network hands the type to a matching network still connected, else resets it to
        // "UNKNOWN" until new capabilities arrive.
        networks.values.lastOrNull()?.let { DeviceNetworkObserver.updateNetworkType(owner, it) }
                ?: run { owner.networkType = "UNKNOWN" }
    }
}
