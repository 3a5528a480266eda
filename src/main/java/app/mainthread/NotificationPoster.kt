/*
 * Posts a notification with a null bitmap through NotificationHelper; BitmapErrorHandler uses it
 * as the fallback when the image cannot be loaded.
 */
package app.mainthread

import obleno.core.NotificationHelper
import android.app.PendingIntent
import android.content.Context

class NotificationPoster(
    private val notifier: NotificationHelper,
    private val context: Context,
    private val title: String,
    private val message: String,
    private val ongoing: Boolean?,
    private val intent: PendingIntent?
) {
    fun post() {
        notifier.postNotification(context, title, message, null, ongoing, intent)
    }
}
