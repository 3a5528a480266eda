/*
 * Tests UploadManager, which sends stored RAD events to their tracking URLs on MockWebServer.
 * Setup marks the network as Wi-Fi, binds Room's invalidation service, and then sets up the event
 * store before the upload manager, which is given an extra header. flush runs one FlushScheduler
 * pass and then triggers the runner once the first attempt is due. The tests check batching per
 * URL, locking while in flight, deletion on success and after a 4xx, and a retry after a 5xx
 * backoff.
 */
package app.rad.events

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import ads.core.AdSdkCore
import androidx.room.MultiInstanceInvalidationService
import app.analytics.AnalyticsListener
import com.obleno.common.analytics.AnalyticsEvent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class UploadManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The active network gets Wi-Fi capabilities, so a connectivity check passes during the
        // tests.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        // Room's multi-instance invalidation binds to its service; Robolectric hands it the real binder
        val invalidation = Robolectric.setupService(MultiInstanceInvalidationService::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MultiInstanceInvalidationService::class.java), invalidation)
        // The store is set up before the upload manager, whose headers map adds X-App to every
        // request.
        RadEventStore.setup(app, 3600L * 24 * 14)
        UploadManager.setup(app, mapOf("X-App" to "test"))
    }

    @After
    fun tearDown() {
        UploadManager.cleanup()
        closeStore()
        server.shutdown()
    }

    /**
     * Each event's time and label carry its index, for example "00:00:01.000" and "l1".
     */
    private fun store(path: String, count: Int) = repeat(count) {
        val event = RadEvent(0.0, "00:00:0$it.000", mapOf("podcastId" to "p"), mapOf("label" to "l$it"), Date())
        RadEventStore.storeEvent(server.url(path).toString(), "s", event)
    }

    // takes a batch and waits until its first attempt is due, a second later
    private fun flush(locked: Int) {
        FlushScheduler().run()
        // A fast upload can delete the locked rows before they are counted, so a request already
        // received also ends the wait.
        waitFor { (dao.getAllEvents().count { it.lockedTimestamp > 0 } == locked || server.requestCount > 0).takeIf { it } }
        Thread.sleep(1100)
        // Triggers the runner by hand, since the one-second delay has passed in real time.
        UploadManager.updateRunner()
    }

    @Test
    fun sendsABatchPerTrackingUrlAndDeletesItOnSuccess() {
        var lockedWhileSent = 0
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Records the most locked rows seen while a request is being handled, which shows
                // that the batch stays locked in flight.
                lockedWhileSent = maxOf(lockedWhileSent, dao.getAllEvents().count { it.lockedTimestamp > 0 })
                return MockResponse()
            }
        }
        // With a batch size of 2 and 3 stored events, one request carries two events and the third
        // stays unlocked.
        RadController.batchSize = 2
        store("/rad", 3)
        waitFor { dao.getAllEvents().takeIf { it.size == 3 } }
        flush(2)

        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals(listOf("3.4", "test"), listOf(request.getHeader("X-RAD-Version"), request.getHeader("X-App")))
        val session = JSONObject(request.body.readUtf8()).getJSONArray("audioSessions").getJSONObject(0)
        // The session comes from the storeEvent session id "s" and the podcastId top-level
        // parameter.
        assertEquals(listOf("s", "p", 2), listOf(session["sessionId"], session["podcastId"], session.getJSONArray("events").length()))
        waitFor { dao.getAllEvents().singleOrNull()?.takeIf { it.lockedTimestamp == 0L } }
        assertEquals(2, lockedWhileSent)
    }

    @Test
    fun dropsEventsOn4xxAndRetriesA5xxAfterItsBackoff() {
        val statuses = java.util.Collections.synchronizedList(mutableListOf<Any?>())
        AdSdkCore.analytics!!.add(object : AnalyticsListener {
            // Records the status extra of every analytics event logged during the upload.
            override fun onLog(event: AnalyticsEvent) { statuses += event.extra["status"] }
            override fun onSend() {}
        })
        val retries = AtomicInteger()
        server.dispatcher = object : Dispatcher() {
            // /drop always gets 404. The first /retry request gets 503 and every later one gets
            // 200.
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(
                if (request.path == "/drop") 404 else if (retries.getAndIncrement() == 0) 503 else 200
            )
        }
        store("/drop", 1)
        store("/retry", 1)
        waitFor { dao.getAllEvents().takeIf { it.size == 2 } }
        flush(2)
        // The 404 deletes the /drop event at once. The /retry event stays after its one failed
        // attempt.
        waitFor { dao.getAllEvents().singleOrNull()?.takeIf { it.trackingUrl.endsWith("/retry") && retries.get() == 1 } }

        // the second attempt waits 10^1 s and is made by the runner's own repost
        Thread.sleep(10_500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor { dao.getAllEvents().takeIf { it.isEmpty() } }
        // One request to /drop and two to /retry, the 503 and then the 200.
        assertEquals(3, server.requestCount)
        // Only the distinct statuses are compared, so their order and any repeats are not checked.
        assertEquals(setOf("drop", "retry", "ok"), statuses.toSet())
    }
}
