/*
 * Coroutine exception handler that, when the coroutine it is installed in fails, posts the
 * notification without a bitmap through NotificationPoster. Its constructor takes the same
 * notification fields as BitmapLoadAndNotify, minus the URL.
 */
package app.mainthread

import obleno.core.NotificationHelper
import android.app.PendingIntent
import android.content.Context
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

// When loading the image fails, the notification is still posted, just without a bitmap.
class BitmapErrorHandler(
    private val notifier: NotificationHelper,
    private val context: Context,
    private val title: String,
    private val message: String,
    private val ongoing: Boolean?,
    private val intent: PendingIntent?
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // Posting moves to Dispatchers.Main in a fresh scope, so the failed job's cancellation
        // does not stop it.
        CoroutineScope(Dispatchers.Main).launch {
            NotificationPoster(notifier, this@BitmapErrorHandler.context, title, message, ongoing, intent).post()
        }
    }
}
