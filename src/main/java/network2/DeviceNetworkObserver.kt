/*
 * Tracks the device's current network type as a string by registering a CapabilityCallback for
 * cellular, Wi-Fi and Ethernet networks. That callback passes each capability update to
 * updateNetworkType, which writes its result into networkType. Registration happens in the
 * constructor, and only when ACCESS_NETWORK_STATE is granted. The registered flag lets unregister
 * release the callback at most once. For cellular networks, the radio technology is read from
 * TelephonyManager, which also needs READ_PHONE_STATE.
 */
package network2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_GSM
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_NR
import android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import app.permission.PermissionChecker
import logging.DefaultLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor registers the callback at once, so each instance holds one registration until
 * unregister is called.
 */
class DeviceNetworkObserver(private val context: Context) {

    /**
     * This is null if the service cannot be cast, and then both register and unregister are
     * skipped through the safe calls.
     */
    private val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * This is set only after the permission check passes and registerNetworkCallback returns;
     * getAndSet in unregister turns a second call into a no-op.
     */
    private val registered = AtomicBoolean(false)

    /**
     * This starts as UNKNOWN and is overwritten by updateNetworkType and CapabilityCallback.onLost
     * whenever the callback fires.
     */
    internal var networkType = "UNKNOWN"
    /**
     * This must be declared before the init block, because property initializers run in
     * declaration order and init passes this callback to registerNetworkCallback.
     */
    private val callback = CapabilityCallback(this)

    init {
        // Adding several transport types makes the request match a network that has any one of
        // them, not all three.
        val request = NetworkRequest.Builder().apply {
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        }.build()

        // If registration throws, the error is only logged and registered stays false, so
        // unregister later does nothing.
        try {
            if (PermissionChecker.checkSelfPermission(
                            context, Manifest.permission.ACCESS_NETWORK_STATE
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                connectivityManager?.registerNetworkCallback(request, callback)
                registered.set(true)
            }
        } catch (e: Exception) {
            DefaultLogger.e(
                    TAG, "error registering network callback, either permission missing " +
                    "or too many registered listeners", e
            )
        }

    }

    internal fun unregister() {
        if (registered.getAndSet(false)) {
            connectivityManager?.unregisterNetworkCallback(callback)
        }
    }

    companion object {

        private const val TAG = "DeviceNetworkObserver"

        /**
         * Rebuilds the type name from scratch for one network's capabilities and stores it on the
         * owner. For example, a Wi-Fi network yields the WIFI entry's typeName, and a cellular
         * network on LTE with READ_PHONE_STATE yields "LTE".
         */
        internal fun updateNetworkType(
                owner: DeviceNetworkObserver,
                networkCapabilities: NetworkCapabilities
        ) {
            // This stays UNKNOWN when none of the TransportType values is present, or when the
            // cellular details cannot be read.
            var networkType = "UNKNOWN"

            // the first transport the network offers decides the reported type
            loop@ for (transportType in TransportType.values()) {
                if (networkCapabilities.hasTransport(transportType.transport)) {
                    when (transportType) {
                        TransportType.CELLULAR -> {
                            // Without READ_PHONE_STATE this branch is skipped, but the break after
                            // the when still ends the loop. A cellular network therefore reports
                            // UNKNOWN rather than falling through to a later transport.
                            if (PermissionChecker.checkSelfPermission(
                                            owner.context, Manifest.permission.READ_PHONE_STATE
                                    ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                val telephony =
                                        owner.context.getSystemService(Context.TELEPHONY_SERVICE)
                                                as? TelephonyManager

                                // This is null when the telephony service is unavailable, and then
                                // the else branch yields UNKNOWN.
                                val type = telephony?.networkType

                                // Each radio technology code maps to a fixed label, and any code
                                // not listed gives UNKNOWN.
                                networkType = when (type) {
                                    NETWORK_TYPE_GPRS -> "GPRS"
                                    NETWORK_TYPE_EDGE -> "EDGE"
                                    NETWORK_TYPE_UMTS -> "UMTS"
                                    NETWORK_TYPE_CDMA -> "CDMA"
                                    NETWORK_TYPE_EVDO_0 -> "CDMA - EvDo rev. 0"
                                    NETWORK_TYPE_EVDO_A -> "CDMA - EvDo rev. A"
                                    NETWORK_TYPE_1xRTT -> "1xRTT"
                                    NETWORK_TYPE_HSDPA -> "HSDPA"
                                    NETWORK_TYPE_HSUPA -> "HSUPA"
                                    NETWORK_TYPE_HSPA -> "HSPA"
                                    NETWORK_TYPE_IDEN -> "iDEN"
                                    NETWORK_TYPE_EVDO_B -> "EVDO_B"
                                    NETWORK_TYPE_LTE -> "LTE"
                                    NETWORK_TYPE_EHRPD -> "CDMA - eHRPD"
                                    NETWORK_TYPE_HSPAP -> "HSPA+"
                                    NETWORK_TYPE_GSM -> "GSM"
                                    NETWORK_TYPE_TD_SCDMA -> "TD_SCDMA"
                                    NETWORK_TYPE_IWLAN -> "IWLAN"

                                    // LTE carrier aggregation, not public in the SDK
                                    19 -> "LTE_CA"

                                    NETWORK_TYPE_NR -> "5G"

                                    else -> "UNKNOWN"
                                }

                                break@loop
                            }
                        }

                        else -> networkType = transportType.typeName
                    }
                    break@loop
                }
            }

            // This is written even when the result is UNKNOWN, so an earlier, more specific value
            // is replaced.
            owner.networkType = networkType
        }

    }
}
