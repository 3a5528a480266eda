/*
 * Checks that MercuryEventDao.deleteByIds removes only the listed events that exist and returns
 * how many it removed, using an in-memory Room database.
 */
package mercury

import androidx.room.Room
import com.obleno.mercury.plugin.internal.db.MercuryEventDatabase
import model.MercuryEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MercuryEventDaoTest {
    @Test
    fun deleteByIdsDeletesTheGivenEventsAndCountsThem() {
        // The in-memory database is discarded when it is closed; main-thread queries are allowed
        // because the test runs on the main thread.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MercuryEventDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = MercuryEventDao(db)
        listOf("a", "b", "c").forEach { dao.eventInserter.insert(MercuryEvent(it)) }

        // an unknown id deletes nothing and adds nothing to the count
        val events = arrayListOf(MercuryEvent("a"), MercuryEvent("c"), MercuryEvent("x"))
        // "a" and "c" exist and "x" does not, so the expected count is 2.
        assertEquals(2, MercuryEventDao.deleteByIds(dao, events))
        // An empty list deletes nothing and returns 0.
        assertEquals(0, MercuryEventDao.deleteByIds(dao, arrayListOf()))
        // A raw query confirms that "b" is the only row left.
        db.query("SELECT id FROM mercury_events", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("b", it.getString(0))
        }
        db.close()
    }
}
