// Stand-in for play-services-base's GoogleApiAvailability (not served here): Play services count as available
// when the device has the com.google.android.gms package.
package com.google.android.gms.common

import android.content.Context
import android.content.pm.PackageManager

class GoogleApiAvailability private constructor() {
    fun isGooglePlayServicesAvailable(context: Context): Int = try {
        val info = context.packageManager.getApplicationInfo("com.google.android.gms", 0)
        if (info.enabled) ConnectionResult.SUCCESS else ConnectionResult.SERVICE_DISABLED
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }

    companion object {
        private val instance = GoogleApiAvailability()
        @JvmStatic fun getInstance() = instance
    }
}
