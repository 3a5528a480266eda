package app.rad.events

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * The RAD controller's settings that FlushScheduler reads: the handler it reposts on, the flush
 * interval and the number of events per tracking URL in one batch.
 */
object RadController {
    val handler = Handler(Looper.getMainLooper())
    var flushIntervalSeconds = 60
    var batchSize = 100
    private val flushScheduler = FlushScheduler()

    /** Opens the RAD store and its uploads, and schedules the next flush, which reschedules itself. */
    fun start(context: Context) {
        RadEventStore.setup(context.applicationContext, RadEventStore.expireEventsTime)
        UploadManager.setup(context, emptyMap())
        handler.removeCallbacks(flushScheduler)
        handler.postDelayed(flushScheduler, flushIntervalSeconds * 1000L)
    }
}
