// Stand-in for GoogleApiAvailability of play-services-base (not served here): Play services count as available
// when the device has the com.google.android.gms package.
package com.google.android.gms.common

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.MessageClient

class GoogleApiAvailability private constructor() {
    fun isGooglePlayServicesAvailable(context: Context): Int = try {
        val info = context.packageManager.getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0)
        // Only presence and the enabled flag are checked; unlike the library, the installed
        // version is never compared, so SERVICE_VERSION_UPDATE_REQUIRED never comes.
        if (info.enabled) ConnectionResult.SUCCESS else ConnectionResult.SERVICE_DISABLED
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }

    fun checkApiAvailability(api: MessageClient): Task<Void?> =
        if (isGooglePlayServicesAvailable(api.context) == ConnectionResult.SUCCESS) Tasks.forResult(null)
        else Tasks.forException(ApiException(Status(ConnectionResult.SERVICE_MISSING, "Google Play services is missing")))

    companion object {
        const val GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms"
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance() = instance
    }
}
