/*
 * Declares the Room database for RAD tracking data, with a hand-written implementation. The
 * implementation creates the sessions and events tables at schema version 1, hands out one shared
 * TrackingDaoImpl, and registers both tables with Room's invalidation tracker.
 */
package com.obleno.core.podcast.internal.rad.db

import analytics.store.TrackingDao
import analytics.store.TrackingDaoImpl
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

abstract class RadEventDatabase : RoomDatabase() {
    abstract fun radEventDao(): TrackingDao
}

/** Written as Room's compiler would generate it: the tables the queries of TrackingDaoImpl use. */
class RadEventDatabase_Impl : RadEventDatabase() {
    /**
     * The DAO is built lazily once, so every radEventDao call returns the same instance bound to
     * this database.
     */
    private val dao by lazy { TrackingDaoImpl(this) }

    override fun radEventDao(): TrackingDao = dao

    /**
     * Builds the open helper with Room's configured factory and database name.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        // IF NOT EXISTS makes repeat runs harmless. Sessions are keyed by
                        // podcastUrl, so there is at most one session row per podcast.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`podcastUrl` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `lastread` INTEGER NOT NULL, PRIMARY KEY(`podcastUrl`))")
                        // Each event stores the sessionId it belongs to.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` TEXT NOT NULL, `trackingUrl` TEXT NOT NULL, `eventTime` TEXT NOT NULL, `triggerTimestamp` INTEGER NOT NULL, `topLevelParams` TEXT NOT NULL, `customParams` TEXT NOT NULL, `lockedTimestamp` INTEGER NOT NULL)")
                    }

                    // Left empty. The callback's version is 1, so a file already at version 1 is
                    // opened as it is.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}

                    // Lets Room set up its invalidation tracking each time the database opens.
                    override fun onOpen(db: SupportSQLiteDatabase) = internalInitInvalidationTracker(db)
                }).build()
        )

    /**
     * These names match the tables created in onCreate, so Room's change observation sees writes
     * to both.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, "sessions", "events")

    /**
     * Clears the tables through the DAO, events first and then sessions.
     */
    override fun clearAllTables() {
        dao.deleteAllEvents()
        dao.deleteAllSessions()
    }
}
