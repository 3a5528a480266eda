/*
 * Deletes one sessions row through Room, matching it by its podcastUrl column.
 */
package analytics.store;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import tracking.TrackingSession;

@SuppressWarnings("unchecked")
public final class SessionDeleteAdapter extends EntityDeletionOrUpdateAdapter<TrackingSession> {
  public SessionDeleteAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `sessions` WHERE `podcastUrl` = ?";
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final TrackingSession entity) {
    // A null podcastUrl is bound as NULL, and in SQL `= NULL` matches no row, so such a session
    // deletes nothing.
    if (entity.podcastUrl == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.podcastUrl);
    }
  }
}
