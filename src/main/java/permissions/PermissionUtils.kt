/*
 * Checks location permission, accepting either coarse or fine as enough for coarse location.
 */
package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {
    /** Fine location includes coarse. */
    fun hasCoarseLocationPermission(context: Context): Boolean =
        listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).any {
            // any stops at the first granted permission, so fine is checked only when coarse is
            // missing.
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
}
