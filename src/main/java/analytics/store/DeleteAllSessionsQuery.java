/*
 * Holds one reusable Room statement that empties the sessions table; WHERE 1 matches every row, so
 * nothing is filtered out.
 */
package analytics.store;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

@SuppressWarnings("unchecked")
public final class DeleteAllSessionsQuery extends SharedSQLiteStatement {
  public DeleteAllSessionsQuery(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM sessions WHERE 1";
  }
}
