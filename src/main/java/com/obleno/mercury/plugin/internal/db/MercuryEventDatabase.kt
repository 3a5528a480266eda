/*
 * Declares the Room database holding the mercury_events table, whose only column is a text primary
 * key id. The implementation builds the SQLite open helper, the invalidation tracker and the table
 * wipe by hand.
 */
package com.obleno.mercury.plugin.internal.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

abstract class MercuryEventDatabase : RoomDatabase()

/** Written as Room's compiler would generate it: the table of MercuryEventDao's statements. */
class MercuryEventDatabase_Impl : MercuryEventDatabase() {
    /**
     * The callback's 1 is the schema version; onCreate runs only when the database is first
     * created.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) =
                        db.execSQL("CREATE TABLE IF NOT EXISTS `mercury_events` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))")

                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}

                    // Starts the invalidation tracker on each open, so observers of mercury_events
                    // hear of changes.
                    override fun onOpen(db: SupportSQLiteDatabase) = internalInitInvalidationTracker(db)
                }).build()
        )

    override fun createInvalidationTracker() = InvalidationTracker(this, "mercury_events")

    /**
     * Deletes the rows but keeps the table.
     */
    override fun clearAllTables() = openHelper.writableDatabase.execSQL("DELETE FROM `mercury_events`")
}
