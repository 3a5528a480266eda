/*
 * Holds one reusable Room statement that clears event locks, setting each positive lockedTimestamp
 * back to 0 and leaving rows that are already 0 untouched.
 */
package analytics.store;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

@SuppressWarnings("unchecked")
public final class UnlockEventsQuery extends SharedSQLiteStatement {
  public UnlockEventsQuery(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "UPDATE events SET lockedTimestamp=0 WHERE lockedTimestamp>0";
  }
}
