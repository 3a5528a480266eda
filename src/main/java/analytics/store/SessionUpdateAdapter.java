/*
 * Overwrites all four columns of a sessions row from a TrackingSession, locating the row by its
 * podcastUrl.
 */
package analytics.store;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import tracking.TrackingSession;

@SuppressWarnings("unchecked")
public final class SessionUpdateAdapter extends EntityDeletionOrUpdateAdapter<TrackingSession> {
  public SessionUpdateAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // OR ABORT makes a constraint conflict abort the statement rather than replace rows.
    return "UPDATE OR ABORT `sessions` SET `podcastUrl` = ?,`sessionId` = ?,`timestamp` = ?,`lastread` = ? WHERE `podcastUrl` = ?";
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final TrackingSession entity) {
    if (entity.podcastUrl == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.podcastUrl);
    }
    if (entity.sessionId == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.sessionId);
    }
    statement.bindLong(3, entity.timestamp);
    statement.bindLong(4, entity.lastread);
    // Parameter 5 repeats podcastUrl for the WHERE clause; when it is null, `= NULL` matches
    // nothing and no row is updated.
    if (entity.podcastUrl == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.podcastUrl);
    }
  }
}
