package app.network

import obleno.core.ConnectionType
import android.telephony.TelephonyManager
import network.NetworkConnection

/**
 * A null connection is treated the same as Unknown. Cellular codes with no specific mapping fall
 * back to plain CELLULAR. NetworkStateMonitor stores Disconnected only for a connected cellular
 * network whose type is not known yet, and NoConnection for Wi-Fi or Ethernet without Wi-Fi details.
 */
object ConnectionTypeMapper {
    fun toInternetConnectionType(networkConnection: NetworkConnection?): ConnectionType {
        return when (networkConnection) {
            NetworkConnection.Disconnected -> ConnectionType.CELLULAR
            NetworkConnection.Unknown, null -> ConnectionType.UNKNOWN
            is NetworkConnection.CellularConnection -> mapCellularConnectionTypes(networkConnection.networkTypeCode)
                ?: ConnectionType.CELLULAR

            is NetworkConnection.WifiConnectionWithFullDetails, NetworkConnection.NoConnection -> ConnectionType.WIFI
        }
    }
}

/**
 * Returns null for any network code not listed here, so the caller can substitute a generic
 * cellular type instead of guessing a generation.
 */
private fun mapCellularConnectionTypes(networkTypeCode: Int): ConnectionType? {
    return when (networkTypeCode) {
        TelephonyManager.NETWORK_TYPE_GPRS,
        TelephonyManager.NETWORK_TYPE_1xRTT,
        TelephonyManager.NETWORK_TYPE_IDEN -> ConnectionType.CEL_2_5G

        TelephonyManager.NETWORK_TYPE_EDGE -> ConnectionType.CEL_2_75G
        TelephonyManager.NETWORK_TYPE_UMTS,
        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> ConnectionType.CEL_3G

        TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_GSM -> ConnectionType.CEL_2G

        TelephonyManager.NETWORK_TYPE_EVDO_0,
        TelephonyManager.NETWORK_TYPE_HSDPA,
        TelephonyManager.NETWORK_TYPE_HSPA -> ConnectionType.CEL_3_5G

        TelephonyManager.NETWORK_TYPE_EVDO_A -> ConnectionType.CEL_3_55G
        TelephonyManager.NETWORK_TYPE_EVDO_B -> ConnectionType.CEL_3_6G
        TelephonyManager.NETWORK_TYPE_LTE -> ConnectionType.CEL_4G
        TelephonyManager.NETWORK_TYPE_HSPAP -> ConnectionType.CEL_3_75G
        TelephonyManager.NETWORK_TYPE_NR -> ConnectionType.CEL_5G
        else -> null
    }
}
