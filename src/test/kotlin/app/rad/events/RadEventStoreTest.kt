/*
 * Tests RadEventStore and SessionManager on a real Room database under Robolectric. It covers how
 * events are stored with their session, how session ids are reused or renewed, and what happens on
 * the next setup to expired rows and to events locked by a batch. The top-level helpers are shared
 * with the upload tests: io runs DAO calls on the IO dispatcher, waitFor polls them, and
 * closeStore resets the singleton database.
 */
package app.rad.events

import analytics.store.TrackingDaoImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tracking.TrackingSession
import java.util.Date
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Blocks the test thread until the block has run on the IO dispatcher, so the database is never
 * touched on the main thread.
 */
fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

/**
 * Valid only after RadEventStore.setup has opened the database. Otherwise the !! throws.
 */
val dao get() = RadEventStore.db!!.radEventDao() as TrackingDaoImpl

/**
 * Tries up to 250 times, 20 ms apart (about 5 s), and returns the first non-null result. It throws
 * if there is none, so a block signals "not yet" by returning null.
 */
fun <T : Any> waitFor(block: () -> T?): T {
    repeat(250) { io(block)?.let { return it }; Thread.sleep(20) }
    throw AssertionError("timed out")
}

/**
 * Nulling the field makes the next setup open a new database, which is how the tests simulate a
 * restart.
 */
fun closeStore() {
    RadEventStore.db?.close()
    RadEventStore.db = null
}

@RunWith(RobolectricTestRunner::class)
class RadEventStoreTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = closeStore()

    @Test
    fun storesEventsInTheSessionOfTheirPodcast() {
        // an expiry of a century keeps the 1970 event from the purge that setup starts
        RadEventStore.setup(app, 3600L * 24 * 365 * 100)
        // The argument is the session expiration interval. It is set to 3600 here and to 0 further
        // on.
        SessionManager.setup(3600)
        val ids = LinkedBlockingQueue<String>()
        SessionManager.getSession("podcast") { ids.put(it) }
        // The callback may run on another thread, so ids are passed through a blocking queue with
        // a 5 s timeout.
        val sessionId = ids.poll(5, TimeUnit.SECONDS)
        SessionManager.getSession("podcast") { ids.put(it) }
        assertEquals(sessionId, ids.poll(5, TimeUnit.SECONDS))

        // Date(5000_000) is 5,000,000 ms, which is 5,000 s or 1 h 23 min 20 s after the epoch.
        // That matches the timestamp string expected below.
        val event = RadEvent(1.0, "00:00:01.000", mapOf("podcastId" to "p"), mapOf("label" to "start"), Date(5000_000))
        RadEventStore.storeEvent("http://127.0.0.1/track", sessionId, event)
        val stored = waitFor { dao.getAllEvents().singleOrNull() }
        // A lockedTimestamp of 0 means no batch has taken the event yet.
        assertEquals(listOf(sessionId, "http://127.0.0.1/track", "00:00:01.000", 5000L, 0L),
            listOf(stored.sessionId, stored.trackingUrl, stored.eventTime, stored.triggerTimestamp, stored.lockedTimestamp))
        assertEquals(mapOf("podcastId" to "p"), stored.topLevelParamsToMap())
        assertEquals(mapOf("label" to "start", "eventTime" to "00:00:01.000", "timestamp" to "1970-01-01T01:23:20.000Z"), stored.toMap())

        // a session older than the expiration interval gets a new id
        SessionManager.setup(0)
        SessionManager.getSession("podcast") { ids.put(it) }
        assertNotEquals(sessionId, ids.poll(5, TimeUnit.SECONDS))
        // After the renewal the store still holds a single session row.
        assertEquals(1, io { dao.getAllSessions() }.size)
    }

    @Test
    fun expiredEventsAndSessionsAreDeletedAndLocksReleasedOnTheNextSetup() {
        RadEventStore.setup(app, 3600L * 24 * 14)
        val now = System.currentTimeMillis()
        val url = "http://127.0.0.1/track"
        // One event is two hours old and one is current. Only the newer one is inside the 3600 s
        // expiry used below.
        RadEventStore.storeEvent(url, "s", RadEvent(0.0, "old", null, mapOf(), Date(now - 7200_000)))
        RadEventStore.storeEvent(url, "s", RadEvent(0.0, "new", null, mapOf(), Date(now)))
        io {
            // The "old" session's last timestamp is 7200 s ago, past the 3600 s expiry, while the
            // "new" one's is now.
            RadEventStore.insertSession(TrackingSession("old", "s1", now / 1000 - 7200, now / 1000 - 7200))
            RadEventStore.insertSession(TrackingSession("new", "s2", now / 1000 - 7200, now / 1000))
        }
        waitFor { dao.getAllEvents().takeIf { it.size == 2 } }
        // Setting up again with a one-hour expiry turns the two-hour-old event and session into
        // expired rows.
        RadEventStore.setup(app, 3600)

        // the batch purges what expired and locks what it returns
        assertEquals(listOf("new"), io { RadEventStore.fetchBatchEvents(10) }[url]!!.map { it.eventTime })
        assertEquals(listOf("new"), io { dao.getAllSessions() }.map { it.podcastUrl })
        // The event returned by the first batch is now locked, so a second fetch finds nothing.
        assertEquals(emptyMap<String, Any>(), io { RadEventStore.fetchBatchEvents(10) })

        // Reopening the store releases the lock the batch left, so the event comes back with
        // lockedTimestamp 0.
        closeStore()
        RadEventStore.setup(app, 3600)
        waitFor { dao.getAllEvents().singleOrNull()?.takeIf { it.lockedTimestamp == 0L } }
    }
}
