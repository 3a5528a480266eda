/*
 * Rewrites every column of an existing events row from a TrackingEvent, locating the row by the
 * event's id.
 */
package analytics.store;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import tracking.TrackingEvent;

@SuppressWarnings("unchecked")
public final class EventUpdateAdapter extends EntityDeletionOrUpdateAdapter<TrackingEvent> {
  public EventUpdateAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // OR ABORT makes a constraint conflict abort this statement instead of replacing or skipping
    // rows.
    return "UPDATE OR ABORT `events` SET `id` = ?,`sessionId` = ?,`trackingUrl` = ?,`eventTime` = ?,`triggerTimestamp` = ?,`topLevelParams` = ?,`customParams` = ?,`lockedTimestamp` = ? WHERE `id` = ?";
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final TrackingEvent entity) {
    // Parameters 1 to 8 follow the SET order above; a different order would put values in the
    // wrong columns.
    statement.bindLong(1, entity.id);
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
    // The ninth parameter feeds the WHERE clause with the same id as parameter 1, so the row keeps
    // its key and an id with no row changes nothing.
    statement.bindLong(9, entity.id);
  }
}
