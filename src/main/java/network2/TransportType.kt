package network2

import android.net.NetworkCapabilities

/**
 * The transports [DeviceNetworkObserver] names, in priority order: the first one a network has
 * decides its type.
 */
enum class TransportType(val transport: Int, val typeName: String) {
    CELLULAR(NetworkCapabilities.TRANSPORT_CELLULAR, "CELLULAR"),
    WIFI(NetworkCapabilities.TRANSPORT_WIFI, "WIFI"),
    ETHERNET(NetworkCapabilities.TRANSPORT_ETHERNET, "ETHERNET")
}
