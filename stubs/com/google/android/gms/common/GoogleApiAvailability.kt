// Stand-in for GoogleApiAvailability of play-services-base (not served here): an API is available when Google
// Play services is installed on the device.
package com.google.android.gms.common

import android.content.pm.PackageManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.MessageClient

class GoogleApiAvailability private constructor() {
    fun checkApiAvailability(api: MessageClient): Task<Void?> = try {
        api.context.packageManager.getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0)
        Tasks.forResult(null)
    } catch (e: PackageManager.NameNotFoundException) {
        Tasks.forException(ApiException(Status(ConnectionResult.SERVICE_MISSING, "Google Play services is missing")))
    }

    companion object {
        const val GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms"
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance() = instance
    }
}
