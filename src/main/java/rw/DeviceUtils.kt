/*
 * Tells whether the app runs on a watch, from the system feature flag.
 */
package rw

import android.content.Context
import android.content.pm.PackageManager

object DeviceUtils {
    fun isWearDevice(context: Context): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH)
}
