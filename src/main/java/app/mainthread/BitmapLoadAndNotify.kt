/*
 * Downloads the bitmap on the IO dispatcher, then posts the notification on whatever dispatcher
 * called run. A thrown download error leaves run before anything is posted.
 */
package app.mainthread

import obleno.core.NotificationHelper
import android.app.PendingIntent
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BitmapLoadAndNotify(
    private val notifier: NotificationHelper,
    private val context: Context,
    private val title: String,
    private val message: String,
    private val ongoing: Boolean?,
    private val intent: PendingIntent?,
    private val url: String
) {
    suspend fun run() {
        val bitmap = withContext(Dispatchers.IO) { BitmapDownloader(url).download() }
        // A null bitmap from an undecodable stream is passed through as is.
        notifier.postNotification(context, title, message, bitmap, ongoing, intent)
    }
}
