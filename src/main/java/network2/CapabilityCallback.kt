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

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        DeviceNetworkObserver.updateNetworkType(owner, networkCapabilities)
    }

    override fun onLost(network: Network) {
        // A lost network resets the type to "UNKNOWN" until new capabilities arrive.
        owner.networkType = "UNKNOWN"
    }
}
