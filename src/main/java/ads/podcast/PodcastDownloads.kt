package ads.podcast

import android.net.Uri

/** The podcast manager that owns the downloads; listeners are told which manager reports. */
interface PodcastManager

enum class DownloadState { downloading, ready, failed }

/** Conditions a download waits for, besides a network connection. */
enum class DownloadCondition { BatteryNotLow, OnlyWhenCharging, StorageNotLow, NotRoaming }

/** One episode download: where from, where to, its type and length, and how far it is. */
class DownloadItem(
    val url: Uri,
    val contentType: String,
    var expectedContentLength: Long,
    var state: DownloadState,
    val location: Uri
)

interface DownloadListener {
    fun didDownload(manager: PodcastManager, bytesDownloaded: Long, bytesTotal: Long, item: DownloadItem)
    fun didFinishDownload(manager: PodcastManager, item: DownloadItem)
    fun didReceive(manager: PodcastManager, error: Error, item: DownloadItem)
}
