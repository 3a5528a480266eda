/*
 * Drives Robolectric's ConnectivityManager and TelephonyManager shadows by hand and checks what
 * NetworkStateProvider.currentNetworkState holds and how ConnectionTypeMapper names it. Each step
 * first reports built capabilities to the registered network callbacks. A data-connection change
 * on the last telephony callback then adds the cellular generation. The first test covers Wi-Fi,
 * cellular, loss and a new cellular network. The second covers a generation that is set once,
 * other transports, and the callback count after cleanup.
 */
package network.monitor

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import app.network.ConnectionTypeMapper.toInternetConnectionType
import app.network.NetworkStateProvider
import network.NetworkConnection
import obleno.core.ConnectionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class NetworkStateMonitorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    private val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))

    /**
     * Builds capabilities with one transport and optional Wi-Fi info and reports them for network
     * to every registered callback; toList iterates over a copy, so a callback added or removed
     * during dispatch does not disturb the loop.
     */
    private fun connect(network: Network, transport: Int, info: WifiInfo? = null) {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        info?.let { shadowOf(caps).setTransportInfo(it) }
        connectivity.networkCallbacks.toList().forEach { it.onCapabilitiesChanged(network, caps) }
    }

    /**
     * Reports DATA_CONNECTED with the given type to the most recently registered telephony
     * callback; the cast throws if that callback is not a DataConnectionStateListener.
     */
    private fun dataType(type: Int) = (telephony.lastTelephonyCallback as TelephonyCallback.DataConnectionStateListener)
        .onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, type)

    private fun state() = NetworkStateProvider.currentNetworkState

    @Test
    fun appStartFollowsTheDefaultNetwork() {
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).apply { setNetworkId(3); setSSID("home"); setSupplicantState(SupplicantState.COMPLETED) }
        connect(ShadowNetwork.newInstance(1), TRANSPORT_WIFI, wifi)
        assertEquals(NetworkConnection.WifiConnectionWithFullDetails(3, "OBTAINING_IPADDR", "\"home\""), state())
        assertEquals(ConnectionType.WIFI, toInternetConnectionType(state()))

        val cell = ShadowNetwork.newInstance(2)
        connect(cell, TRANSPORT_CELLULAR)
        // Before any data-connection report the cellular state maps to plain CELLULAR; the LTE
        // report then turns it into CEL_4G.
        assertEquals(ConnectionType.CELLULAR, toInternetConnectionType(state()))
        dataType(TelephonyManager.NETWORK_TYPE_LTE)
        assertEquals(ConnectionType.CEL_4G, toInternetConnectionType(state()))

        // Losing the stored network clears the state to null.
        connectivity.networkCallbacks.toList().forEach { it.onLost(cell) }
        assertNull(state())
        // a cellular network that connects next is known again
        connect(ShadowNetwork.newInstance(6), TRANSPORT_CELLULAR)
        dataType(TelephonyManager.NETWORK_TYPE_NR)
        assertEquals(ConnectionType.CEL_5G, toInternetConnectionType(state()))
    }

    @Test
    fun placeholderIsFilledOnceAndOnlyTheStoredNetworkIsLost() {
        val cell = ShadowNetwork.newInstance(2)
        connect(cell, TRANSPORT_CELLULAR)
        dataType(TelephonyManager.NETWORK_TYPE_EDGE)
        // a repeated capability change and a later type keep the known generation
        connect(cell, TRANSPORT_CELLULAR)
        dataType(TelephonyManager.NETWORK_TYPE_NR)
        // The EDGE type from the first report is kept: neither the repeated capability change on
        // the same network nor the later NR report replaces it.
        assertEquals(NetworkConnection.CellularConnection(TelephonyManager.NETWORK_TYPE_EDGE), state())

        // Wi-Fi without usable info, then an unknown transport
        connect(ShadowNetwork.newInstance(4), TRANSPORT_WIFI)
        // Wi-Fi capabilities without WifiInfo yield NoConnection, which the mapper still names
        // WIFI.
        assertEquals(NetworkConnection.NoConnection, state())
        assertEquals(ConnectionType.WIFI, toInternetConnectionType(state()))
        connect(ShadowNetwork.newInstance(5), TRANSPORT_BLUETOOTH)
        assertEquals(ConnectionType.UNKNOWN, toInternetConnectionType(state()))
        connectivity.networkCallbacks.toList().forEach { it.onLost(cell) }
        // The Bluetooth network is stored now, so losing cell leaves Unknown in place instead of
        // clearing it to null as in the first test.
        assertEquals(NetworkConnection.Unknown, state())

        val monitor = NetworkStateMonitor(app).apply { initialize() }
        // After initialize the shadow holds two callbacks, and cleanAllNetworkCallbacks leaves
        // one.
        assertEquals(2, connectivity.networkCallbacks.size)
        monitor.cleanAllNetworkCallbacks()
        assertEquals(1, connectivity.networkCallbacks.size)
    }
}
