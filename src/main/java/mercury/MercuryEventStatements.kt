/*
 * Room statements for the mercury_events table: one inserts or replaces an event keyed by its id,
 * and the other deletes the row with a given id.
 */
package mercury

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import model.MercuryEvent

class MercuryEventInsertAdapter(database: RoomDatabase) : EntityInsertionAdapter<MercuryEvent>(database) {
    override fun createQuery() = "INSERT OR REPLACE INTO `mercury_events` (`id`) VALUES (?)"

    override fun bind(statement: SupportSQLiteStatement, entity: MercuryEvent) {
        // The id fills the one placeholder, bound as NULL when missing.
        if (entity.id == null) statement.bindNull(1) else statement.bindString(1, entity.id)
    }
}

class DeleteEventStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    /**
     * The caller binds the id to placeholder 1 before executing.
     */
    override fun createQuery() = "DELETE FROM `mercury_events` WHERE `id` = ?"
}
