/*
 * Closed set of network connection states: objects for the disconnected, unknown and no-connection
 * cases, and data classes carrying Wi-Fi details or a cellular network type code.
 */
package network

sealed class NetworkConnection {

    object Disconnected : NetworkConnection()

    data class WifiConnectionWithFullDetails(
            val id: Int,
            val wifiState: String,
            val ssid: String
    ) : NetworkConnection()

    data class CellularConnection(val networkTypeCode: Int) : NetworkConnection()

    object Unknown : NetworkConnection()

    object NoConnection : NetworkConnection()

}
