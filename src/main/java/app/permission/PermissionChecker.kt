/*
 * Lets the host app switch individual permissions off for the SDK, on top of what Android grants.
 * Both check methods first look up a map that starts with every listed permission allowed. The
 * real platform check runs only when the map says allowed; otherwise they return
 * DENIED_BY_HOST_APP. setPermissionStatus changes single entries, and reinit puts all of them back
 * to allowed.
 */
package app.permission

import ads.core.AdSdkCore
import android.Manifest
import android.adservices.common.AdServicesPermissions
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.analytics.AnalyticsListenerRegistry
import app.util.LocationConfig
import com.obleno.common.analytics.AnalyticsEvent

object PermissionChecker {
    const val DENIED_BY_HOST_APP = 10001

    /**
     * Only permissions in this list can be toggled. Below Android Q, activity recognition uses the
     * Play services permission string instead of the platform one.
     */
    private val requiredPermissions: MutableList<String> = mutableListOf(
        Manifest.permission.INTERNET,
        Manifest.permission.VIBRATE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            "com.google.android.gms.permission.ACTIVITY_RECOGNITION" else Manifest.permission.ACTIVITY_RECOGNITION,
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.WRITE_CALENDAR,
        Manifest.permission.CAMERA,
        Manifest.permission.POST_NOTIFICATIONS,
        AdServicesPermissions.ACCESS_ADSERVICES_TOPICS,
        "com.google.android.gms.permission.AD_ID"
    ).also {
        // From Android 12 (S), Bluetooth is split into scan and connect permissions; older
        // versions use the single BLUETOOTH permission.
        val bluetoothPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        else
            listOf(Manifest.permission.BLUETOOTH)
        it.addAll(bluetoothPermissions)
    }

    /**
     * Declared after requiredPermissions because object properties initialise in order, and this
     * map needs the finished list, Bluetooth entries included.
     */
    private val permissionStatusMap = mutableMapOf<String, Boolean>().also {
        val permissions = requiredPermissions.associate { it to true }
        it.putAll(permissions)
    }

    fun checkCallingOrSelfPermission(context: Context, permission: String): Int =
        if (getPermissionStatus(permission)) context.checkCallingOrSelfPermission(permission)
        else DENIED_BY_HOST_APP

    fun checkSelfPermission(context: Context, permission: String): Int =
        if (getPermissionStatus(permission)) ContextCompat.checkSelfPermission(context, permission)
        else DENIED_BY_HOST_APP

    /**
     * A permission that was never in the list gives false, so both check methods report it as
     * DENIED_BY_HOST_APP.
     */
    fun getPermissionStatus(permission: String): Boolean = permissionStatusMap[permission] ?: false

    /**
     * DENIED_BY_HOST_APP (10001) is not PERMISSION_GRANTED (0), so a host-app denial counts as not
     * granted here.
     */
    fun isGranted(result: Int) = result == PackageManager.PERMISSION_GRANTED

    /**
     * Marks every required permission as allowed again.
     */
    internal fun reinit() {
        permissionStatusMap.clear()
        val permissions = requiredPermissions.associate { it to true }
        permissionStatusMap.putAll(permissions)
    }

    fun setPermissionStatus(permission: String, value: Boolean) {
        // Names outside the seeded map are ignored without logging, so the map never grows beyond
        // the required list.
        if (permissionStatusMap[permission] != null) {
            AdSdkCore.analytics?.log(
                AnalyticsEvent(
                    eventName = "permission-set",
                    source = "INTEGRATION",
                    level = AnalyticsListenerRegistry.LogLevel.INFO,
                    extra = mutableMapOf<String,Any>(
                        "permissionName" to permission,
                        "permissionValue" to value,
                    )
                )
            )
            permissionStatusMap[permission] = value
            // Fine location also passes its value to LocationConfig.setLocationEnabled, so the two
            // stay in step.
            if (permission == Manifest.permission.ACCESS_FINE_LOCATION)
                LocationConfig.setLocationEnabled(value)
        }
    }

}
