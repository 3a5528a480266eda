/*
 * Follows one WorkManager download job and turns its progress and final state into DownloadItem
 * updates, completion callback calls and listener notifications. Each change first reads the
 * progress keys status, fileLength and total to report an error or a byte count. It then looks at
 * the job state: cancelled or failed marks the item failed, and succeeded renames the .part file
 * to the destination and marks the item ready. Once the work is finished, the observer removes
 * itself from the LiveData it was given.
 */
package app.download

import ads.podcast.DownloadItem
import ads.podcast.DownloadState
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import java.io.File

class DownloadObserver(
    private val item: DownloadItem,
    private val manager: PodcastDownloadManager,
    private val completion: (Boolean) -> Unit,
    private val destination: String,
    private val liveData: LiveData<WorkInfo>

) : Observer<WorkInfo> {



    override fun onChanged(workInfo: WorkInfo) {
        if (workInfo == null) return
        workInfo.progress.apply {
            // Missing keys read as 0, so a progress update without them sets an expected length of
            // 0.
            val fileLength = getLong("fileLength", 0)
            val total = getLong("total", 0)
            val status = getString("status")
            if (status == "error") {
                val error = getString("error")
                item.state = DownloadState.failed
                item.expectedContentLength = total
                for (listener in manager.listenerList) {
                    listener.didReceive(manager.adPodcastManager, Error(error), item)
                }

            } else if (status == "success") {
                item.state = DownloadState.downloading
                item.expectedContentLength = fileLength
                for (listener in manager.listenerList) {
                    listener.didDownload(manager.adPodcastManager, total, fileLength, item)
                }

            }
        }

        when (workInfo.state) {
            WorkInfo.State.CANCELLED -> {
                item.state = DownloadState.failed
                completion.invoke(false)
                for (listener in manager.listenerList) {
                    listener.didReceive(manager.adPodcastManager, Error("download canceled"), item)
                }

            }
            WorkInfo.State.SUCCEEDED -> {
                item.state = DownloadState.ready
                // move the finished partial file to its final location
                File("$destination.part").renameTo(File(destination))
                completion.invoke(true)
                for (listener in manager.listenerList) {
                    listener.didFinishDownload(manager.adPodcastManager, item)
                }

            }
            WorkInfo.State.FAILED -> {
                item.state = DownloadState.failed
                completion.invoke(false)
                for (listener in manager.listenerList) {
                    listener.didReceive(manager.adPodcastManager, Error("download failed"), item)
                }
            }
            else -> {}
        }
        // isFinished covers SUCCEEDED, FAILED and CANCELLED; removing here ends the observeForever
        // registration made by the manager, which would otherwise stay attached.
        if (workInfo.state.isFinished) {
            liveData.removeObserver(this)
        }
    }
}
