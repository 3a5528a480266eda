/*
 * Writes a TrackingSession into sessions with INSERT OR REPLACE, so a row that conflicts on a
 * unique key is replaced by the new values.
 */
package analytics.store;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import tracking.TrackingSession;

@SuppressWarnings("unchecked")
public final class SessionUpsertAdapter extends EntityInsertionAdapter<TrackingSession> {
  public SessionUpsertAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // OR REPLACE deletes the conflicting row and inserts this one, so this adapter serves both as
    // first insert and as overwrite.
    return "INSERT OR REPLACE INTO `sessions` (`podcastUrl`,`sessionId`,`timestamp`,`lastread`) VALUES (?,?,?,?)";
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final TrackingSession entity) {
    // Null strings go through bindNull, so bindString only receives non-null values.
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
  }
}
