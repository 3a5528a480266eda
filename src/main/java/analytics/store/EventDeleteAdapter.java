/*
 * Deletes a single TrackingEvent row through Room, matching it only by its id column.
 */
package analytics.store;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import tracking.TrackingEvent;

@SuppressWarnings("unchecked")
public final class EventDeleteAdapter extends EntityDeletionOrUpdateAdapter<TrackingEvent> {
  public EventDeleteAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `events` WHERE `id` = ?";
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final TrackingEvent entity) {
    // Only the id is bound, so the other fields of the passed event have no effect on which row is
    // removed.
    statement.bindLong(1, entity.id);
  }
}
