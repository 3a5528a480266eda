package mercury

import androidx.room.RoomDatabase
import com.obleno.mercury.plugin.internal.db.MercuryEventDatabase
import model.MercuryEvent

class MercuryEventDao(database: MercuryEventDatabase) {

    @JvmField
    val database: RoomDatabase = database

    @JvmField
    val eventInserter = MercuryEventInsertAdapter(database)

    @JvmField
    val deleteStatement = DeleteEventStatement(database)

    companion object {

        @JvmStatic
        fun deleteByIds(dao: MercuryEventDao, events: ArrayList<MercuryEvent>): Int {
            // Binds the id as the first argument, using SQL NULL when the id is null, and runs the
            // delete in its own transaction. The finally block always ends the transaction and
            // returns the statement.
            fun deleteById(id: String?): Int {
                dao.database.assertNotSuspendingTransaction()
                val _stmt = dao.deleteStatement.acquire()
                var _argIndex = 1
                if (id == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindString(_argIndex, id)
                }
                dao.database.beginTransaction()
                return try {
                    val _result = _stmt.executeUpdateDelete()
                    dao.database.setTransactionSuccessful()
                    _result
                } finally {
                    dao.database.endTransaction()
                    dao.deleteStatement.release(_stmt)
                }
            }
            // Deletes events one at a time and adds up the affected rows. An empty list gives 0,
            // and three events deleting 1, 0 and 1 rows give 2.
            return events.map { event ->
                deleteById(id = event.id)
            }.sum()
        }
    }

}
