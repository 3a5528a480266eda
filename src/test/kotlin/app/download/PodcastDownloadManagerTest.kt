/*
 * Downloads two episodes through the app's podcast download manager from a MockWebServer and
 * checks the callback results, the written file and the listener events. First the active network
 * is marked validated. WorkManager is then replaced by one whose executors run each task on the
 * calling thread, and Room is allowed to bind its invalidation service. The server answers in
 * queue order, 300,000 bytes and then 404, so the episodes must be fetched in this order. download
 * starts one file and pumps the main looper until the total number of results reaches its target
 * or five seconds pass.
 */
package app.download

import ads.podcast.DownloadItem
import ads.podcast.DownloadListener
import ads.podcast.DownloadState
import ads.podcast.PodcastManager
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import androidx.room.MultiInstanceInvalidationService
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import android.net.NetworkCapabilities
import android.net.Uri
import com.renvolia.templateapp.MainActivity
import com.renvolia.templateapp.TemplateApplication
import org.robolectric.Robolectric
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class PodcastDownloadManagerTest {

    @Test
    fun downloadsEpisodeFromTheAppThenReportsAFailedOne() {
        // Building the activity creates the application, which owns the podcastAdManager used
        // here.
        val context = Robolectric.buildActivity(MainActivity::class.java).setup().get().application as TemplateApplication
        // The download needs a validated network connection.
        val cm = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        // This executor runs each task at once on the caller's thread, so queued work completes
        // inside the call that enqueues it.
        val sync = Executor { it.run() }
        // As work-testing does: synchronous executors and an in-memory database that the main thread may use; the
        // default process is named, as Robolectric may leave the manifest's process name unset. (On a device the
        // manifest's startup provider initialises WorkManager; androidx.startup runs it once per process, which
        // under Robolectric is once for all tests.)
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().setExecutor(sync)
            .setTaskExecutor(sync).setDefaultProcessName(context.packageName).build(), WorkManagerTaskExecutor(sync), true))
        // Room's multi-instance invalidation (of the RAD store the podcast player opens) binds to its service
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, MultiInstanceInvalidationService::class.java),
            Robolectric.setupService(MultiInstanceInvalidationService::class.java).onBind(Intent()))
        val server = MockWebServer()
        // MockWebServer serves enqueued responses in order, whatever path is requested.
        server.enqueue(MockResponse().setBody("x".repeat(300_000)))
        server.enqueue(MockResponse().setResponseCode(404))
        // Port 0 on the loopback address takes a free port.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        // Events are kept in order, so the assertions can read the last one.
        val events = mutableListOf<String>()
        val manager = context.podcastAdManager.downloadManager
        manager.addListener(object : DownloadListener {
            override fun didDownload(manager: PodcastManager, bytesDownloaded: Long, bytesTotal: Long, item: DownloadItem) {
                // Progress callbacks are logged, but the assertions only look at the last event.
                events.add("progress")
            }
            override fun didFinishDownload(manager: PodcastManager, item: DownloadItem) { events.add("finished") }
            // The error message is stored, and "download failed" is expected for the 404.
            override fun didReceive(manager: PodcastManager, error: Error, item: DownloadItem) { events.add(error.message!!) }
        })
        val dir = context.cacheDir
        val results = mutableListOf<Boolean>()
        // count is the total number of results expected after this call, not the number for this
        // call alone.
        fun download(name: String, count: Int) {
            val url = Uri.parse(server.url("/$name.mp3").toString())
            // The server URL is passed as both arguments, with a file named after the episode in
            // the cache directory as the target. The callback adds its boolean outcome to results.
            manager.startDownloadFile(url, url, Uri.fromFile(File(dir, name))) { results.add(it) }
            val until = System.currentTimeMillis() + 5000
            // Five seconds of wall time bound each download's wait.
            while (results.size < count && System.currentTimeMillis() < until) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
        }
        download("ep1", 1)
        assertEquals(listOf(true), results)
        // The file length must equal the 300,000-byte body.
        assertEquals(300_000L, File(dir, "ep1").length())
        // No file with a .part suffix may be left next to the finished file.
        assertFalse(File(dir, "ep1.part").exists())
        assertEquals("finished", events.last())

        // A count of 2 waits for the second result after the first one.
        download("ep2", 2)
        assertEquals(listOf(true, false), results)
        assertEquals("download failed", events.last())
        server.shutdown()
        app.rad.events.closeStore()
    }
}
