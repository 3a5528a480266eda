/*
 * Holds one reusable Room statement that deletes sessions whose lastread value plus a bound offset
 * falls below a bound current time.
 */
package analytics.store;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

@SuppressWarnings("unchecked")
public final class DeleteOldSessionsQuery extends SharedSQLiteStatement {
  public DeleteOldSessionsQuery(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM sessions WHERE lastread+? < ?";
  }
}
