/*
 * Posts notifications through one fixed channel. showNotification is the entry point: it does
 * nothing without an application context. With a nonblank icon URL it hands the work to
 * BitmapLoadLauncher in a scope whose exception handler is BitmapErrorHandler; otherwise it posts
 * directly with no large icon. postNotification first makes sure the channel exists, then builds
 * the notification and posts it under notificationId, but only when POST_NOTIFICATIONS is granted.
 * The channel field caches the created channel per instance.
 */
package obleno.core

import ads.core.AdSdkCore
import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import app.mainthread.BitmapErrorHandler
import app.mainthread.BitmapLoadLauncher
import app.permission.PermissionChecker

import logging.LogLevel
import logging.Logger

import kotlin.random.Random

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The random default gives each helper its own id, so repeated posts from one instance replace
 * each other.
 */
class NotificationHelper(val notificationId: Int = Random.nextInt(), val disableSound: Boolean = false) {
    internal var channel: NotificationChannel? = null
    /**
     * The same id is used by every instance, so all helpers share one channel.
     */
    val channelId: String = "obleno-interactive-notification-channel"

    fun postNotification(
        context: Context,
        title: String,
        text: String,
        largeIcon: Bitmap?,
        autoCancel: Boolean?,
        intent: PendingIntent?
    ) {
        // The channel must exist before posting on API 26+, and it is named after the application.
        createNotificationChannel(context, AdSdkCore.getApplicationName())
        var notificationTitle = title
        // Only an empty title falls back to the app name; a whitespace-only title is kept.
        if (title.isEmpty()) {
            notificationTitle = AdSdkCore.getApplicationName()
        }
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(notificationTitle)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setStyle(NotificationCompat.BigTextStyle()
                .bigText(text)
                .setBigContentTitle(notificationTitle))
        try {
            // The app's launcher icon becomes the small icon; if this throws, the error is logged
            // and building continues.
            builder.setSmallIcon(context.applicationInfo.icon)
        } catch (exception: Exception) {
            Logger.log(LogLevel.e, "Notification","Notification retrieval did not succeed. Notification will not show")
        }

        // A null value leaves the builder's default in place.
        if (autoCancel != null) {
            builder.setAutoCancel(autoCancel)
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon)
        }
        if (intent != null) {
            builder.setContentIntent(intent)
        }
        val notification = builder.build()
        val notificationManager = NotificationManagerCompat.from(context)
        // Without the permission, the built notification is silently dropped.
        if (PermissionChecker.isGranted(PermissionChecker.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS))) {
            notificationManager.notify(notificationId, notification)
        }
    }

    internal fun createNotificationChannel(context: Context, appName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Once cached, later calls on this instance skip creation; below API 26 nothing is
            // done.
            if (channel == null) {
                val notificationChannel = NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT)
                notificationChannel.description = ""
                if (disableSound) {
                    notificationChannel.setSound(null, null)
                }
                val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)
                // If the service lookup returns null, nothing is registered, yet channel is still
                // set, so creation is not retried.
                notificationManager?.createNotificationChannel(notificationChannel)
                channel = notificationChannel
            }
        }
    }

    /**
     * A method for displaying a notification
     * @param title String for the notification title
     * @param text String for the notification text
     */
    fun showNotification(title: String, text: String, iconUrlString: String?, autoCancel: Boolean?, pendingIntent: PendingIntent?) {
        val context = AdSdkCore.applicationContext ?: return
        // Trimming makes a whitespace-only URL count as absent.
        if (iconUrlString != null && iconUrlString.trim().isNotEmpty()) {
            // The handler receives the same notification arguments as the launcher.
            val coroutineExceptionHandler = BitmapErrorHandler(this, context, title, text, autoCancel, pendingIntent)
            val coroutineScope: CoroutineScope = CoroutineScope(coroutineExceptionHandler)
            BitmapLoadLauncher(this, context, title, text, autoCancel, pendingIntent, iconUrlString).launch(coroutineScope)
        } else {
            postNotification(context, title, text, null, autoCancel, pendingIntent)
        }
    }
}
