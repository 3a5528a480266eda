package network.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.VisibleForTesting
import network.NetworkConnection

/**
 * Monitors the current network connection state using [NetworkCallbackRegistrar] and [DataConnectionMonitor].
 *
 * Call [initialize] to start monitoring, and [getCurrentNetworkState] to retrieve the latest state.
 *
 * @param context The application context.
 */
class NetworkStateMonitor(context: Context) {

    private val wifiManager = context.getSystemService(WifiManager::class.java)

    private val stateLock = Any()
    /**
     * Keyed by the network's hashCode so onLost can be matched to the network that set the state.
     * Null means no known connection.
     */
    private var connectedNetworkState: Pair<Int, NetworkConnection>? = null

    /**
     * Declared before oblenoTelephonyCallback, but its lambdas read that field only when events
     * arrive after initialize(), by which time both exist.
     */
    @VisibleForTesting
    internal val oblenoNetworkCallback = NetworkCallbackRegistrar(
        connectivityManager = context.getSystemService(ConnectivityManager::class.java),
        onNetworkConnected = { network, networkCapabilities ->
            val isWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            val isCellular = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            val isEthernet = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            when {
                // Handle WiFi and Ethernet connections
                isWifi || isEthernet -> {
                    // On API 29+ Ethernet carries no WifiInfo, so Ethernet yields NoConnection
                    // there.
                    updateConnectedNetworkState(network.hashCode() to handleWifiInfo(networkCapabilities))
                    // Data-state events only refine cellular entries, so they stop once the
                    // network is Wi-Fi or Ethernet.
                    oblenoTelephonyCallback.unregisterTelephonyCallback()
                }
                // Handle cellular connections
                isCellular -> {
                    // Capability changes repeat for one network; this guard keeps them from
                    // resetting a known cellular type back to Disconnected.
                    if (!oblenoTelephonyCallback.isRegistered()) {
                        updateConnectedNetworkState(
                            network.hashCode() to NetworkConnection.Disconnected
                        )
                        // Registered after the Disconnected placeholder is stored, so the first
                        // data-state event finds it and fills in the network type.
                        oblenoTelephonyCallback.registerTelephonyCallback()
                    }
                }
                // Handle unknown or unsupported transports
                else -> {
                    oblenoTelephonyCallback.unregisterTelephonyCallback()
                    updateConnectedNetworkState(network.hashCode() to NetworkConnection.Unknown)
                }
            }
        },
        onLost = { network ->
            synchronized(stateLock) { connectedNetworkState?.let {
                // Only the stored network clears the state; losing an earlier network after a
                // switch leaves the new entry.
                if (network.hashCode() == it.first) {
                    updateConnectedNetworkState(null)
                    // The next cellular network then stores its own placeholder.
                    oblenoTelephonyCallback.unregisterTelephonyCallback()
                }
            } }
        }
    )

    @VisibleForTesting
    internal val oblenoTelephonyCallback = DataConnectionMonitor(
        telephonyManager = context.getSystemService(TelephonyManager::class.java),
        onDataConnectionStateChanged = { networkType ->
            synchronized(stateLock) { connectedNetworkState?.let {
                // Only the placeholder is replaced. Example: Disconnected, then type A gives
                // CellularConnection(A); a later type B is ignored until a new placeholder is
                // stored.
                if (it.second is NetworkConnection.Disconnected) {
                    updateConnectedNetworkState(it.first to handleCellularConnection(networkType))
                }
            } }
        }
    )

    /**
     * Handles the cellular connection state based on the provided network type.
     *
     * @param networkType The network type constant from [TelephonyManager].
     * @return A [NetworkConnection] representing the current cellular connection.
     */
    private fun handleCellularConnection(
        networkType: Int,
    ) = NetworkConnection.CellularConnection(networkType)

    /**
     * Retrieves detailed WiFi connection information from the provided [NetworkCapabilities].
     *
     * On API 29+, the method casts the transport info to [WifiInfo].
     * On API < 29, it fetches [WifiInfo] directly using [WifiManager.getConnectionInfo].
     * If the [WifiInfo] is valid and represents an active connection, it creates a
     * [NetworkConnection.WifiConnectionWithFullDetails] instance with:
     * - The WiFi network ID
     * - The WiFi SSID
     * - The supplicant's detailed connection state
     * If [WifiInfo] is unavailable or the network ID is invalid, returns [NetworkConnection.NoConnection].
     *
     *
     * @param networkCapabilities The [NetworkCapabilities] containing transport info.
     * @return A [NetworkConnection] representing the WiFi connection state.
     */
    @Suppress("DEPRECATION")
    private fun handleWifiInfo(networkCapabilities: NetworkCapabilities): NetworkConnection {
        val wifiInfo =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                networkCapabilities.transportInfo as? WifiInfo
            } else {
                wifiManager.connectionInfo
            })

        // A networkId of -1 means WifiInfo has no usable network id; such info maps to
        // NoConnection.
        return if (wifiInfo != null && wifiInfo.networkId != -1) {
            NetworkConnection.WifiConnectionWithFullDetails(
                id = wifiInfo.networkId,
                ssid = wifiInfo.ssid,
                wifiState = WifiInfo.getDetailedStateOf(wifiInfo.supplicantState).name
            )
        } else NetworkConnection.NoConnection
    }

    /**
     * Updates the currently connected network state.
     *
     * If the provided state differs from the current state,
     * the stored network state is updated.
     *
     * @param state A pair containing the network ID and the corresponding [NetworkConnection],
     *              or null if there is no active connection.
     */
    private fun updateConnectedNetworkState(state: Pair<Int, NetworkConnection>?) {
        synchronized(stateLock) {
            if (connectedNetworkState != state) {
                connectedNetworkState = state
            }
        }
    }

    /**
     * Unregisters active network state monitoring by cleaning up callbacks related to
     * telephony (data connection) and connectivity (network availability).
     */
    fun cleanAllNetworkCallbacks() {
        oblenoTelephonyCallback.unregisterTelephonyCallback()
        oblenoNetworkCallback.unregisterNetworkCallback()
    }

    /**
     * Returns the currently monitored network connection state, or null if unknown.
     */
    fun getCurrentNetworkState(): NetworkConnection? {
        // Null before the first callback after initialize() and after the stored network is lost.
        return synchronized(stateLock) { connectedNetworkState }?.second
    }

    /**
     * Registers the appropriate network callback and starts monitoring network state.
     * Should be called before accessing [getCurrentNetworkState].
     */
    fun initialize() {
        // Only the connectivity callback starts here; telephony monitoring begins from the
        // cellular branch.
        oblenoNetworkCallback.registerNetworkCallback()
    }
}
