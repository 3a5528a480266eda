package action

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives every download-complete broadcast, so it matches on the action's download id and
 * leaves the others to their own receivers.
 */
class DownloadCompleteReceiver(val action: DownloadImageAction) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // -1 when the extra is absent; a null downloadReference never matches.
        val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: -1L
        if (action.downloadReference != id) return
        try {
            run {
                // Null when the download did not succeed, which reports FAILED.
                action.downloadManager.getUriForDownloadedFile(id)?.also {
                    action.listener?.get()?.actionTrackEvent(action, ActionState.DOWNLOADED)

                    //Start Image
                    val viewIntent = Intent()
                    // The read grant lets the viewer open the content URI; NEW_TASK is needed
                    // since the context may not be an activity.
                    viewIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                    viewIntent.action = Intent.ACTION_VIEW
                    viewIntent.setDataAndType(it, "image/*")
                    context?.startActivity(viewIntent)
                } ?: run {
                    action.listener?.get()?.actionTrackEvent(action, ActionState.FAILED)
                }
            }
        } catch (exception: Exception) {
            println("exception download image $exception")
        } finally {
            // One-shot: this action's broadcast unregisters the receiver and reports finish.
            context?.unregisterReceiver(this)
            action.listener?.get()?.logActionDidFinish(action)
        }
    }
}
