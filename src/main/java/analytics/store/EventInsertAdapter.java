/*
 * Inserts TrackingEvent rows through Room by binding each field to the matching column
 * placeholder, and skips any row that hits a conflict instead of failing.
 */
package analytics.store;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import tracking.TrackingEvent;

@SuppressWarnings("unchecked")
public final class EventInsertAdapter extends EntityInsertionAdapter<TrackingEvent> {
  public EventInsertAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // nullif(?, 0) sends NULL in place of an id of 0, so an event whose id is 0 is not stored
    // under key 0; OR IGNORE makes a conflicting insert a silent no-op.
    return "INSERT OR IGNORE INTO `events` (`id`,`sessionId`,`trackingUrl`,`eventTime`,`triggerTimestamp`,`topLevelParams`,`customParams`,`lockedTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final TrackingEvent entity) {
    // Positions 1 to 8 follow the column list above; reordering either one alone would write
    // values into the wrong columns.
    statement.bindLong(1, entity.id);
    // Nullable text fields go through bindNull, so bindString only ever receives non-null values.
    if (entity.sessionId == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.sessionId);
    }
    if (entity.trackingUrl == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.trackingUrl);
    }
    if (entity.eventTime == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.eventTime);
    }
    statement.bindLong(5, entity.triggerTimestamp);
    if (entity.topLevelParams == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.topLevelParams);
    }
    if (entity.customParams == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.customParams);
    }
    statement.bindLong(8, entity.lockedTimestamp);
  }
}
