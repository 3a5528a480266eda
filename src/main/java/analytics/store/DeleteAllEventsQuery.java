/*
 * Holds one reusable Room statement that removes every row from the events table, since WHERE 1
 * matches all rows.
 */
package analytics.store;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

@SuppressWarnings("unchecked")
public final class DeleteAllEventsQuery extends SharedSQLiteStatement {
  public DeleteAllEventsQuery(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM events WHERE 1";
  }
}
