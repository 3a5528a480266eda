/*
 * Looks up the Google advertising id info off the main thread and hands one value back through a
 * callback. Each fetcher launches a fresh main-dispatcher scope, runs the blocking lookup on the
 * IO dispatcher, logs and swallows any exception, then falls back to a default: empty string,
 * false or null. The Context extensions only forward to the plain functions.
 */
package adverts

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns advertising id, empty string if not available
 */
fun Context.getGoogleAdvertisingId(callback: (String) -> Unit) {
    getAdvertisingId(this, callback)
}
fun Context.getGoogleAdvertisingInfo(callback: (AdvertisingIdClient.Info?) -> Unit) {
    getAdvertisingInfo(this, callback)
}

fun isAdTrackingLimited(context: Context, callback: (Boolean) -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        var result = false

        withContext(Dispatchers.IO) {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // A null info counts as not limited, so false means allowed, unavailable or
                // failed.
                result = info != null && info.isLimitAdTrackingEnabled
            } catch (ex: Exception) {
                Logger.w(ex, ex, "Error determine if ad tracking is limited")
            }
        }

        // Runs on the main dispatcher once the IO block has returned.
        callback(result)
    }
}
fun Context.isGoogleAdTrackingLimited(callback: (Boolean) -> Unit) {
    isAdTrackingLimited(this,callback)
}

fun getAdvertisingId(context: Context, callback: (String) -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        var advertisingId = ""

        withContext(Dispatchers.IO) {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // A null info or a null id both leave the empty default.
                advertisingId = info?.id ?: ""
            } catch (ex: Exception) {
                Logger.w(ex, ex, "Error obtain advertising id")
            }
        }

        callback(advertisingId)
    }
}
fun getAdvertisingInfo(context: Context, callback: (AdvertisingIdClient.Info?) -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        var info: AdvertisingIdClient.Info? = null

        withContext(Dispatchers.IO) {
            try {
                // On exception info stays null, so callers cannot tell failure from absence.
                info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (ex: Exception) {
                Logger.w(ex, ex, "Error obtain advertising info")
            }
        }

        callback(info)
    }
}
