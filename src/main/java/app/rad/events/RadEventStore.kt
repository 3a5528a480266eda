/*
 * Keeps tracking events and sessions in a Room database and hands out batches of them for upload.
 * setup must run first to open the database. Until then, and after cleanup closes it, the other
 * methods skip their DAO calls and return their default result. Events older than expireEventsTime
 * are purged at setup and before every batch fetch, and fetched events are stamped with a lock
 * time. storeEvent, cleanup and setup's purge run on IO coroutines, so they can finish after the
 * call returns.
 */
package app.rad.events

import analytics.store.TrackingDaoImpl
import tracking.TrackingEvent
import tracking.TrackingSession
import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.util.SdkUtils
import com.obleno.core.podcast.internal.rad.db.RadEventDatabase
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object RadEventStore {
    internal var db: RadEventDatabase? = null
    /**
     * Seconds, to match the timestamps divided by 1000: 3600 * 24 * 14 = 1,209,600, which is
     * fourteen days.
     */
    internal var expireEventsTime: Long = 3600 * 24 * 14
    private fun deleteExpiredEvents() {
        db?.apply {
            // Both the age limit and the current time go to the DAO in seconds.
            val currentTime = (SdkUtils.getCurrentTimeMillis()) / 1000
            radEventDao().run {
                deleteOlderSessions(expireEventsTime, currentTime)
                deleteOlderEvents(expireEventsTime, currentTime)
            }
        }

    }

    private fun unlockEvents() {
        db?.apply {
            radEventDao().run {
                unlockEvents()
            }
        }
    }

    // Opens the database when it is closed, otherwise empties and closes it
    fun cleanup(appContext: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            // Uses the same database name and builder settings as setup, so either path opens the
            // same file.
            if (db == null)
                db = Room.databaseBuilder(
                    appContext,
                    RadEventDatabase::class.java,
                    "obleno-rad-database.db"
                ).enableMultiInstanceInvalidation().fallbackToDestructiveMigration()
                    .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                    .build()
            else {
                (db?.radEventDao() as TrackingDaoImpl).run {
                    deleteAllEvents()
                    deleteAllSessions()
                }
                db?.close()
                db = null
            }

        }

    }

    /**
     * Returns a map from tracking URL to that URL's events, with batchSize passed to the DAO for
     * each URL. The map is empty when the database is not open or nothing is stored.
     */
    fun fetchBatchEvents(batchSize: Int): MutableMap<String, List<TrackingEvent>> {
        val map = mutableMapOf<String, List<TrackingEvent>>()
        val currentTime = (SdkUtils.getCurrentTimeMillis()) / 1000
        db?.apply {
            radEventDao().run {
                // Expired rows are removed first, so they are not handed out in this batch.
                deleteOlderSessions(expireEventsTime, currentTime)
                deleteOlderEvents(expireEventsTime, currentTime)
                getTrackingUrls()?.forEach { trackingUrl ->
                    fetchEventsByTrackingUrl(trackingUrl, batchSize)?.apply {
                        // A URL whose fetch returns null gets no key in the map.
                        map[trackingUrl] = this
                        val updateTime = SdkUtils.getCurrentTimeMillis() / 1000
                        // Each fetched event gets the fetch time as lockedTimestamp and is written back.
                        forEach { event ->
                            event.lockedTimestamp = updateTime
                            update(event)
                        }
                    }
                }
            }
        }

        return map
    }

    fun getSession(podcastUrl: String): TrackingSession? {
        db?.apply {
            radEventDao().run {
                findSession(podcastUrl)?.apply {
                    // Non-local return out of apply and run; the method falls through to null when
                    // the database is closed or no session matches podcastUrl.
                    return this
                }
            }
        }
        return null;
    }

    fun insertSession(session: TrackingSession): Boolean {
        db?.apply {
            radEventDao().run {
                insert(session)
            }
        }
        // Returns true even when the database is not open, so the result does not report whether
        // the insert happened.
        return true
    }

    fun removeEventsList(eventList: List<Int>) {
        db?.apply {
            radEventDao().run {
                // Deletes events by the ids in eventList; nothing happens when the database is not
                // open.
                deleteEventsFromList(eventList)
            }
        }
    }

    fun setup(context: Context?, expireEventsTime: Long) {
        this.expireEventsTime = expireEventsTime
        if (db == null && context != null) {
            // Built on the calling thread; only the unlock and the expiry purge below move to IO.
            // A later setup call with the database already open only updates expireEventsTime.
            db = Room.databaseBuilder(
                context,
                RadEventDatabase::class.java,
                "obleno-rad-database.db"
            ).enableMultiInstanceInvalidation().fallbackToDestructiveMigration()
                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                .build()
            CoroutineScope(Dispatchers.IO).launch {
                unlockEvents()
                deleteExpiredEvents()
            }
        }
    }

    fun storeEvent(trackingUrl: String, sessionId: String, event: RadEvent): Boolean {

        db?.let {
            var triggerTimestamp = 0L
            // A missing trigger date is stored as 0; stored in seconds, as expiry compares it.
            event.triggerTimeStamp?.let { date -> triggerTimestamp = date.time / 1000 }
            CoroutineScope(Dispatchers.IO).launch {
                // custom params keep their value types, as the event holds them
                val paramsMoshi = Moshi.Builder().build()
                val paramsJsonAdapter: JsonAdapter<Map<String, Any>> =
                    paramsMoshi.adapter<Map<String, Any>>(
                        Types.newParameterizedType(
                            MutableMap::class.java,
                            String::class.java,
                            Any::class.java
                        )
                    )
                // params and topParams each become a JSON string column, with a separate but
                // identical adapter built for each map.
                val params = paramsJsonAdapter.toJson(event.params)
                val topParamsMoshi = Moshi.Builder().build()
                val topParamsJsonAdapter: JsonAdapter<Map<String, Any>> =
                    topParamsMoshi.adapter<Map<String, Any>>(
                        Types.newParameterizedType(
                            MutableMap::class.java,
                            String::class.java,
                            Any::class.java
                        )
                    )
                val topParams = topParamsJsonAdapter.toJson(event.topParams)
                it.radEventDao().run {
                    // lockedTimestamp starts at 0; fetchBatchEvents later sets it to the fetch
                    // time.
                    val eventToStore = TrackingEvent(
                        id = 0,
                        sessionId = sessionId,
                        trackingUrl = trackingUrl,
                        eventTime = event.eventTimeText,
                        triggerTimestamp = triggerTimestamp,
                        topLevelParams = topParams,
                        customParams = params,
                        lockedTimestamp = 0
                    )
                    insert(eventToStore)
                }

            }
        } ?: return false

        // True once the insert is launched, before it completes; false only when no database is
        // open.
        return true
    }

    fun updateSession(session: TrackingSession): Boolean {
        db?.apply {
            radEventDao().run {
                update(session)
            }
        }
        // Like insertSession, returns true whether or not the database is open.
        return true
    }

}
