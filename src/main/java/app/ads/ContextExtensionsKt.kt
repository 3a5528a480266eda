/*
 * Looks up Google advertising data away from the main thread and passes it to a callback. Each
 * top-level function launches a coroutine on the main dispatcher and runs the blocking
 * AdvertisingIdClient query on the IO dispatcher. The callback then runs back on the main thread.
 * A caught exception is logged and replaced by a fallback of empty string, null or false. The
 * Context extensions just pass their receiver on.
 */
package app.ads

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun getAdvertisingId(context: Context, callback: (String) -> Unit) {
    // The launched job is not returned, so callers cannot cancel it. The callback is invoked once,
    // with either the ID or the fallback.
    CoroutineScope(Dispatchers.Main).launch {
        val result = withContext(Dispatchers.IO) {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // A null info also yields the empty string.
                return@withContext info?.getId() ?: ""
            } catch (exception: Exception) {
                Logger.w(exception, exception, "Error obtain advertising id")
            }

            // This line is reached only after an exception was logged.
            return@withContext ""
        }

        callback(result)
    }
}

fun getAdvertisingInfo(context: Context, callback: (AdvertisingIdClient.Info?) -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        val result = withContext(Dispatchers.IO) {
            try {
                return@withContext AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (exception: Exception) {
                Logger.w(exception, exception, "Error obtain advertising info")
            }

            // After a logged exception, the callback receives null.
            return@withContext null
        }

        callback(result)
    }
}

fun Context.getGoogleAdvertisingId(callback: (String) -> Unit) {
    getAdvertisingId(this, callback)
}

fun Context.getGoogleAdvertisingInfo(callback: (AdvertisingIdClient.Info?) -> Unit) {
    getAdvertisingInfo(this, callback)
}

fun isAdTrackingLimited(context: Context, callback: (Boolean) -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        val result = withContext(Dispatchers.IO) {
            try {
                val advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)

                if (advertisingInfo != null) {
                    return@withContext advertisingInfo.isLimitAdTrackingEnabled()
                }
            } catch (exception: Exception) {
                Logger.w(exception, exception, "Error determine if ad tracking is limited")
            }

            // A null info or an exception both report tracking as not limited.
            return@withContext false
        }

        callback(result)
    }
}

fun Context.isGoogleAdTrackingLimited(callback: (Boolean) -> Unit) {
    isAdTrackingLimited(this, callback)
}
