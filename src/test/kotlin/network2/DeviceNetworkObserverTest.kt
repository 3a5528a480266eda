/*
 * Checks the network type string that DeviceNetworkObserver keeps, by calling its
 * CapabilityCallback instances directly while the TelephonyManager shadow supplies the radio type.
 * Granted permissions decide whether callbacks are registered at all and whether a cellular
 * network can be named.
 */
package network2

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.READ_PHONE_STATE
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DeviceNetworkObserverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    private val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
    private val network = ShadowNetwork.newInstance(1)

    /**
     * Only CapabilityCallback instances are driven, so other callbacks held by the shadow are left
     * alone.
     */
    private fun callbacks() = connectivity.networkCallbacks.filterIsInstance<CapabilityCallback>()

    /**
     * Reports one capability set holding every given transport, for network 1 unless on names
     * another.
     */
    private fun connect(vararg transports: Int, on: android.net.Network = network) {
        val caps = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(caps).addTransportType(it) }
        callbacks().forEach { it.onCapabilitiesChanged(on, caps) }
    }

    @Test
    fun namesTheNetworkType() {
        shadowOf(app).grantPermissions(ACCESS_NETWORK_STATE, READ_PHONE_STATE)
        val observer = DeviceNetworkObserver(app)
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_HSPAP)
        connect(TRANSPORT_CELLULAR)
        assertEquals("HSPA+", observer.networkType)
        // The raw value 19 is expected to read as LTE_CA; the type is set before a fresh
        // capability change, the event the name is checked after.
        telephony.setNetworkType(19)
        connect(TRANSPORT_CELLULAR)
        assertEquals("LTE_CA", observer.networkType)
        val cell = ShadowNetwork.newInstance(2)
        connect(TRANSPORT_CELLULAR, on = cell)
        // Network 1 now reports Wi-Fi while network 2 stays cellular, and Wi-Fi takes the name.
        connect(TRANSPORT_WIFI)
        assertEquals("WIFI", observer.networkType)
        // losing Wi-Fi hands the type to the cellular network still connected
        callbacks().forEach { it.onLost(network) }
        assertEquals("LTE_CA", observer.networkType)
        callbacks().forEach { it.onLost(cell) }
        // With no connected network left the name is UNKNOWN, and unregister then removes every
        // CapabilityCallback.
        assertEquals("UNKNOWN", observer.networkType)
        observer.unregister()
        assertTrue(callbacks().isEmpty())
    }

    @Test
    fun permissionsDecideRegistrationAndTheCellularName() {
        shadowOf(app).denyPermissions(ACCESS_NETWORK_STATE, READ_PHONE_STATE)
        DeviceNetworkObserver(app)
        // With ACCESS_NETWORK_STATE denied, creating the observer registers no callback.
        assertTrue(callbacks().isEmpty())

        // without READ_PHONE_STATE a cellular network stays UNKNOWN, even when it also has Wi-Fi
        shadowOf(app).grantPermissions(ACCESS_NETWORK_STATE)
        val observer = DeviceNetworkObserver(app)
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        connect(TRANSPORT_CELLULAR, TRANSPORT_WIFI)
        assertEquals("UNKNOWN", observer.networkType)
    }
}
