/*
 * Wraps PackageManager and Geocoder calls whose signatures changed at API level TIRAMISU, using
 * the typed-flags or listener form on newer devices and the deprecated int-flags or blocking form
 * on older ones. The suspend geocoder function builds on the callback one, so both API levels end
 * with a non-null address list.
 */
package media.util

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.os.Build
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The Int flags are widened to the Long that PackageInfoFlags.of expects.
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        getPackageInfo(packageName, flags)
    }
}

fun Geocoder.getFromLocationCompatAsync(
    latitude: Double,
    longitude: Double,
    maxResult: Int,
    onResult: (List<Address>) -> Unit,
) {
    // From TIRAMISU, addresses arrive through a listener, and an error becomes an empty list. On
    // older levels the call blocks the calling thread, and a null result becomes an empty list.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getFromLocation(latitude, longitude, maxResult, object : Geocoder.GeocodeListener {
            override fun onGeocode(addresses: MutableList<Address>) = onResult(addresses)
            override fun onError(errorMessage: String?) = onResult(emptyList())
        })
    } else {
        @Suppress("DEPRECATION")
        onResult(getFromLocation(latitude, longitude, maxResult).orEmpty())
    }
}

/**
 * Suspends until getFromLocationCompatAsync calls back. On older levels that callback runs before
 * suspension, which suspendCoroutine allows, and the blocking lookup runs on the coroutine's own
 * thread.
 */
suspend fun Geocoder.getFromLocationCompat(
    latitude: Double,
    longitude: Double,
    maxResults: Int,
): List<Address> = suspendCoroutine { continuation ->
    getFromLocationCompatAsync(latitude, longitude, maxResults) { addresses ->
        continuation.resume(addresses)
    }
}

/**
 * Uses the same version split as getPackageInfoCompat, but flags has no default here.
 */
fun PackageManager.getApplicationInfoCompat(packageName: String, flags: Int): ApplicationInfo =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
    } else {
        getApplicationInfo(packageName, flags)
    }
