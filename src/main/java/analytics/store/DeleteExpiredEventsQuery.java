/*
 * Holds one reusable Room statement that deletes events whose triggerTimestamp plus the first
 * bound offset is below the second bound time.
 */
package analytics.store;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

@SuppressWarnings("unchecked")
public final class DeleteExpiredEventsQuery extends SharedSQLiteStatement {
  public DeleteExpiredEventsQuery(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // Example: offset 50 and now 200 remove an event triggered at 100 (150 < 200) but keep one at
    // 160.
    return "DELETE FROM events WHERE triggerTimestamp+? < ?";
  }
}
