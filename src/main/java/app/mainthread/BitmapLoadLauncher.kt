/*
 * Starts BitmapLoadAndNotify in a new coroutine of the given scope on Dispatchers.Main, so the
 * posting step runs on the main thread. launch returns at once without waiting for the download.
 */
package app.mainthread

import obleno.core.NotificationHelper
import android.app.PendingIntent
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BitmapLoadLauncher(
    private val notifier: NotificationHelper,
    private val context: Context,
    private val title: String,
    private val message: String,
    private val ongoing: Boolean?,
    private val intent: PendingIntent?,
    private val url: String
) {
    fun launch(scope: CoroutineScope) {
        scope.launch(Dispatchers.Main) {
            BitmapLoadAndNotify(notifier, context, title, message, ongoing, intent, url).run()
        }
    }
}
