/*
 * Downloads an image from the URL in the action's DownloadImageParams into the public Downloads
 * folder through the system DownloadManager, reporting progress to a weakly held listener. start
 * builds the request and registers a DownloadCompleteReceiver for download-complete broadcasts. It
 * then enqueues the request and stores the returned id in downloadReference, which the receiver
 * compares against each broadcast. The receiver reads downloadManager, so start must assign it
 * first. A missing context, a wrong params type or any thrown exception ends in notifyError
 * instead.
 */
package action

import ads.core.AdSdkCore
import android.app.DownloadManager
import android.content.IntentFilter
import android.os.Build
import android.os.Environment
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.DownloadImageParams
import java.lang.ref.WeakReference

@RequiresApi(Build.VERSION_CODES.O)
class DownloadImageAction(override val actionTypeData: ActionTypeData) : Action {

    override var listener: WeakReference<ActionListener>? = null
    var downloadReference:Long? = null
    lateinit var downloadManager: DownloadManager

    private val completionReceiver = DownloadCompleteReceiver(this)

    @RequiresApi(Build.VERSION_CODES.O)
    override fun start() {
        try {
            val params = (actionTypeData.params as? DownloadImageParams)
            AdSdkCore.applicationContext?.let { context ->
                params?.let {
                    //DownLoad Image
                    val uri = it.imageUrl.toUri()
                    // A URL ending in /pics/cat.png gives the file name cat.png_imageFile, and a
                    // URL with no path segment gives just _imageFile.
                    val imageName = (uri.lastPathSegment ?: "") + "_imageFile"

                    downloadManager =
                        context.getSystemService(DownloadManager::class.java)

                    val request = DownloadManager.Request(uri)
                    request.apply {
                        // Below API 29 the request also asks for media scanning and an entry in
                        // the Downloads UI; from Q onward these calls are skipped.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            allowScanningByMediaScanner()
                            setVisibleInDownloadsUi(true)
                        }
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            imageName
                        )
                        setTitle(it.imageTitle)
                        setDescription(it.imageDescription)
                    }
                    // Registered once the request is built, so a bad URL leaves no receiver behind.
                    ContextCompat.registerReceiver(context,completionReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),ContextCompat.RECEIVER_EXPORTED)
                    downloadReference = downloadManager.enqueue(request)
                    listener?.get()?.actionTrackEvent(this, ActionState.STARTED)
                } ?: run {
                    notifyError()
                }
            } ?: run {
                notifyError()
            }
        } catch (exception: Exception) {
            notifyError()
        }
    }

    /**
     * Notify listener about error and completion.
     */
    fun notifyError() {
        // Reports ERROR and then finish, so each failure path in start ends the action with both
        // events.
        listener?.get()?.actionTrackEvent(this, ActionState.ERROR)
        listener?.get()?.logActionDidFinish(this)
    }
}
