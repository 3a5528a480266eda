package app.rad.events

import android.os.Handler
import android.os.Looper

/**
 * The RAD controller's settings that FlushScheduler reads: the handler it reposts on, the flush
 * interval and the number of events per tracking URL in one batch.
 */
object PhoneStateCallback {
    val handler = Handler(Looper.getMainLooper())
    var flushIntervalSeconds = 60
    var batchSize = 100
}
