/*
 * Starts, stops and deletes background file downloads through WorkManager, and holds the listeners
 * that DownloadObserver notifies. Each download is unique work named by the destination file path.
 * DownloadWorker writes to that path plus .part, and the file is renamed to the path when the job
 * succeeds. Optional download conditions become WorkManager constraints. Every started job gets a
 * DownloadObserver that updates a new DownloadItem and calls the completion callback.
 */
package app.download

import ads.podcast.DownloadCondition
import ads.podcast.DownloadItem
import ads.podcast.DownloadListener
import ads.podcast.DownloadState
import ads.podcast.PodcastManager
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import logging.LogLevel
import logging.Logger
import com.ad.core.podcast.internal.DownloadWorker
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class PodcastDownloadManager {
    val adPodcastManager:PodcastManager
    var context:Context
    /**
     * Null means only a connected network is required; it is read on each startDownloadFile call,
     * so a change applies only to later downloads.
     */
    var conditions: Set<DownloadCondition>? = null
    /**
     * Copy-on-write, so the observer iterates a snapshot while listeners are added or removed.
     */
    val listenerList = CopyOnWriteArrayList<DownloadListener>()

    constructor(
        context:Context,
        podcastManager: PodcastManager,
        conditions: Set<DownloadCondition>?) {
        this.context = context
        this.adPodcastManager = podcastManager
        this.conditions = conditions
    }

    fun addListener(listener: DownloadListener) {
        // addIfAbsent keeps one entry per listener, so re-adding a listener does not make it
        // notified twice.
        listenerList.addIfAbsent(listener)
    }

    fun cleanup() {
        listenerList.clear()
    }

    fun deleteDownloadFile(location: Uri) {
        Logger.log(LogLevel.i,"Download manager:", "Delete: " + location)
        // Cancels by the same name that startDownloadFile derives, before either the partial or
        // the finished file is removed.
        WorkManager.getInstance(context).cancelUniqueWork(location.path ?: location.toString())
        val partial = File("${location.path}.part")
        Logger.log(LogLevel.i,"Remove", partial.toString())
        if (partial.exists()) partial.delete()
        val completed = File(location.path ?: location.toString())
        Logger.log(LogLevel.i,"Remove", completed.toString())
        if (completed.exists()) completed.delete()

    }

    fun removeListener(listener: DownloadListener) {
        listenerList.remove(listener)
    }

    fun startDownloadFile(
        url: Uri,
        decoratedUrl: Uri,
        to: Uri,
        completion: (Boolean) -> Unit
    ) {
        // The file path: used both as the unique work name and as the base of the .part path.
        val destination = to.path ?: to.toString()

        val data: Data = Data.Builder()
            .putString("from", decoratedUrl.toString())
            .putString(
                "to",
                "$destination.part"
            )
            .build()

        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
        val downloadConditions = conditions
        // For example, {NotRoaming, OnlyWhenCharging} requires charging, leaves the battery and
        // storage checks off and sets the network to NOT_ROAMING.
        if (downloadConditions != null) {
            constraints
                .setRequiresBatteryNotLow(
                    downloadConditions.contains(
                        DownloadCondition.BatteryNotLow
                    )
                )
                .setRequiresCharging(
                    downloadConditions.contains(
                        DownloadCondition.OnlyWhenCharging
                    )
                )
                .setRequiresStorageNotLow(
                    downloadConditions.contains(
                        DownloadCondition.StorageNotLow
                    )
                )

            if (downloadConditions.contains(
                    DownloadCondition.NotRoaming
                )
            ) {
                // This later setter replaces the CONNECTED requirement set on the builder above.
                constraints.setRequiredNetworkType(NetworkType.NOT_ROAMING)
            }
        }

        val downloadWorkRequest =
            OneTimeWorkRequest.Builder(DownloadWorker::class.java)
                .setConstraints(constraints.build())
                .setInitialDelay(0, TimeUnit.SECONDS)
                .setInputData(data)
                .build()



        // The MIME type comes from url, not decoratedUrl: content URIs ask the ContentResolver,
        // other URLs map their file extension, and a null result becomes unknown.
        val contentType: String? = if (ContentResolver.SCHEME_CONTENT == url.scheme) {
            context.contentResolver.getType(url)
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url.toString())
            MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(fileExtension)
        };

        val item = DownloadItem(url, contentType ?: "unknown", 0, DownloadState.downloading, to)

        // REPLACE means a second download to the same destination cancels the earlier job, whose
        // observer then reports it cancelled with completion false.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(destination, ExistingWorkPolicy.REPLACE, downloadWorkRequest)


        val liveData = WorkManager.getInstance(context)
            .getWorkInfoByIdLiveData(downloadWorkRequest.id)

        // The observer is handed the LiveData so it can remove itself when the work finishes,
        // since observeForever has no lifecycle owner to end it.
        liveData.observeForever(DownloadObserver(item, this, completion, destination, liveData))
    }

    fun stopDownloadFile(location: Uri) {
        Logger.log(LogLevel.i,"Download manager:", "Stop: $location")
        // This only cancels the job and leaves the .part file in place; the observer reports the
        // cancellation to listeners.
        WorkManager.getInstance(context).cancelUniqueWork(location.path ?: location.toString())
    }

    companion object {
        const val TAG = "AdPodcastDownloadManager"
    }


}
