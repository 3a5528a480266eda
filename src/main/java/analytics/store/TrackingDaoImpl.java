/*
 * Implements the tracking data-access interface on a Room database: reads run SELECT queries
 * through a pooled RoomSQLiteQuery and map each cursor row into a TrackingSession or
 * TrackingEvent. Writes hand entities to the insert, update and delete adapters, or run shared
 * fixed statements that are borrowed with acquire and returned with release. Every write runs
 * inside a transaction that commits only when setTransactionSuccessful is reached, and every DAO
 * method first asserts it is not inside a suspending transaction. Events carry a lockedTimestamp:
 * event fetching and URL listing only see rows where it is 0, and unlockEvents resets positive
 * values to 0.
 */
package analytics.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import tracking.TrackingEvent;
import tracking.TrackingSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackingDaoImpl implements TrackingDao {
  // Shared by every adapter and statement below; all transactions in this class begin and end on
  // this instance.
  public final RoomDatabase database;

  // Its statement is INSERT OR REPLACE, so insert(TrackingSession) overwrites a session row that
  // conflicts on a unique key.
  public final SessionUpsertAdapter sessionInsertAdapter;

  // Its statement is INSERT OR IGNORE, so insert(TrackingEvent) silently skips an event that
  // conflicts.
  public final EventInsertAdapter eventInsertAdapter;

  // Removes a session row by its podcastUrl.
  public final SessionDeleteAdapter sessionDeleteAdapter;

  // Removes an event row by its id.
  public final EventDeleteAdapter eventDeleteAdapter;

  // Rewrites all session columns, keyed by podcastUrl.
  public final SessionUpdateAdapter sessionUpdateAdapter;

  // Rewrites all event columns, keyed by id.
  public final EventUpdateAdapter eventUpdateAdapter;

  // This and the following statement fields are shared statements that are compiled once and
  // reused through acquire and release.
  public final DeleteOldSessionsQuery deleteOldSessionsQuery;

  public final DeleteAllSessionsQuery deleteAllSessionsQuery;

  public final DeleteAllEventsQuery deleteAllEventsQuery;

  public final UnlockEventsQuery unlockEventsQuery;

  // Despite its field name, it holds the expired-events statement that backs deleteOlderEvents.
  public final DeleteExpiredEventsQuery deleteOldEventsQuery;

  // Builds all adapters and shared statements against the same database, so their writes share its
  // transactions.
  public TrackingDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.sessionInsertAdapter = new SessionUpsertAdapter(database);
    this.eventInsertAdapter = new EventInsertAdapter(database);
    this.sessionDeleteAdapter = new SessionDeleteAdapter(database);
    this.eventDeleteAdapter = new EventDeleteAdapter(database);
    this.sessionUpdateAdapter = new SessionUpdateAdapter(database);
    this.eventUpdateAdapter = new EventUpdateAdapter(database);
    this.deleteOldSessionsQuery = new DeleteOldSessionsQuery(database);
    this.deleteAllSessionsQuery = new DeleteAllSessionsQuery(database);
    this.deleteAllEventsQuery = new DeleteAllEventsQuery(database);
    this.unlockEventsQuery = new UnlockEventsQuery(database);
    this.deleteOldEventsQuery = new DeleteExpiredEventsQuery(database);
  }

  // Returns an empty list because no type converters are needed: every column is read or written
  // as a plain string or integer.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Looks up one session by podcastUrl and returns the first matching row, or null if there is
  // none; a null argument binds NULL, which matches no row.
  @Override
  public TrackingSession findSession(final String podcastUrl) {
    // Borrows a pooled query sized for one argument; the finally block releases it so the pool can
    // reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sessions WHERE podcastUrl=?", 1);
    int _argIndex = 1;
    if (podcastUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, podcastUrl);
    }
    // Fails fast if called inside a suspending transaction, where this blocking access is not
    // allowed.
    database.assertNotSuspendingTransaction();
    // Reads the cursor directly, with no copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once and throw if a column is missing, so a schema
      // change fails loudly instead of reading the wrong column.
      final int _cursorIndexOfPodcastUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastUrl");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLastread = CursorUtil.getColumnIndexOrThrow(_cursor, "lastread");
      final TrackingSession _result;
      // Only the first row is mapped; any further matches are ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpPodcastUrl;
        if (_cursor.isNull(_cursorIndexOfPodcastUrl)) {
          _tmpPodcastUrl = null;
        } else {
          _tmpPodcastUrl = _cursor.getString(_cursorIndexOfPodcastUrl);
        }
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpLastread;
        _tmpLastread = _cursor.getLong(_cursorIndexOfLastread);
        _result = new TrackingSession(_tmpPodcastUrl,_tmpSessionId,_tmpTimestamp,_tmpLastread);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every session row in cursor order; an empty table gives an empty list, not null.
  @Override
  public List<TrackingSession> getAllSessions() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sessions WHERE 1", 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfPodcastUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastUrl");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLastread = CursorUtil.getColumnIndexOrThrow(_cursor, "lastread");
      // The list is presized to the row count, so adding rows does not grow it.
      final List<TrackingSession> _result = new ArrayList<TrackingSession>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TrackingSession _item;
        final String _tmpPodcastUrl;
        if (_cursor.isNull(_cursorIndexOfPodcastUrl)) {
          _tmpPodcastUrl = null;
        } else {
          _tmpPodcastUrl = _cursor.getString(_cursorIndexOfPodcastUrl);
        }
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpLastread;
        _tmpLastread = _cursor.getLong(_cursorIndexOfLastread);
        _item = new TrackingSession(_tmpPodcastUrl,_tmpSessionId,_tmpTimestamp,_tmpLastread);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every event row mapped into TrackingEvent objects, including locked ones; an empty
  // table gives an empty list.
  @Override
  public List<TrackingEvent> getAllEvents() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE 1", 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfTrackingUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingUrl");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
      final int _cursorIndexOfTriggerTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTimestamp");
      final int _cursorIndexOfTopLevelParams = CursorUtil.getColumnIndexOrThrow(_cursor, "topLevelParams");
      final int _cursorIndexOfCustomParams = CursorUtil.getColumnIndexOrThrow(_cursor, "customParams");
      final int _cursorIndexOfLockedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lockedTimestamp");
      final List<TrackingEvent> _result = new ArrayList<TrackingEvent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TrackingEvent _item;
        final int _tmpId;
        // The id is read as an int, which matches the Integer ids that deleteEventsFromList
        // accepts.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final String _tmpTrackingUrl;
        if (_cursor.isNull(_cursorIndexOfTrackingUrl)) {
          _tmpTrackingUrl = null;
        } else {
          _tmpTrackingUrl = _cursor.getString(_cursorIndexOfTrackingUrl);
        }
        final String _tmpEventTime;
        if (_cursor.isNull(_cursorIndexOfEventTime)) {
          _tmpEventTime = null;
        } else {
          _tmpEventTime = _cursor.getString(_cursorIndexOfEventTime);
        }
        final long _tmpTriggerTimestamp;
        _tmpTriggerTimestamp = _cursor.getLong(_cursorIndexOfTriggerTimestamp);
        final String _tmpTopLevelParams;
        if (_cursor.isNull(_cursorIndexOfTopLevelParams)) {
          _tmpTopLevelParams = null;
        } else {
          _tmpTopLevelParams = _cursor.getString(_cursorIndexOfTopLevelParams);
        }
        final String _tmpCustomParams;
        if (_cursor.isNull(_cursorIndexOfCustomParams)) {
          _tmpCustomParams = null;
        } else {
          _tmpCustomParams = _cursor.getString(_cursorIndexOfCustomParams);
        }
        final long _tmpLockedTimestamp;
        _tmpLockedTimestamp = _cursor.getLong(_cursorIndexOfLockedTimestamp);
        _item = new TrackingEvent(_tmpId,_tmpSessionId,_tmpTrackingUrl,_tmpEventTime,_tmpTriggerTimestamp,_tmpTopLevelParams,_tmpCustomParams,_tmpLockedTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to limit unlocked events (lockedTimestamp 0) for one tracking URL; for example,
  // limit 20 with 35 matching rows yields 20. With no ORDER BY, which rows fill the limit depends
  // on SQLite's scan order, and a negative limit means no upper bound in SQLite.
  @Override
  public List<TrackingEvent> fetchEventsByTrackingUrl(final String trackingUrl, final int limit) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE lockedTimestamp=0 and trackingUrl=? LIMIT ?", 2);
    int _argIndex = 1;
    // A null trackingUrl binds NULL, and `trackingUrl=NULL` matches no row, so the result is
    // empty.
    if (trackingUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trackingUrl);
    }
    _argIndex = 2;
    // The limit fills the second placeholder, after the URL.
    _statement.bindLong(_argIndex, limit);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfTrackingUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingUrl");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
      final int _cursorIndexOfTriggerTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTimestamp");
      final int _cursorIndexOfTopLevelParams = CursorUtil.getColumnIndexOrThrow(_cursor, "topLevelParams");
      final int _cursorIndexOfCustomParams = CursorUtil.getColumnIndexOrThrow(_cursor, "customParams");
      final int _cursorIndexOfLockedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lockedTimestamp");
      final List<TrackingEvent> _result = new ArrayList<TrackingEvent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TrackingEvent _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final String _tmpTrackingUrl;
        if (_cursor.isNull(_cursorIndexOfTrackingUrl)) {
          _tmpTrackingUrl = null;
        } else {
          _tmpTrackingUrl = _cursor.getString(_cursorIndexOfTrackingUrl);
        }
        final String _tmpEventTime;
        if (_cursor.isNull(_cursorIndexOfEventTime)) {
          _tmpEventTime = null;
        } else {
          _tmpEventTime = _cursor.getString(_cursorIndexOfEventTime);
        }
        final long _tmpTriggerTimestamp;
        _tmpTriggerTimestamp = _cursor.getLong(_cursorIndexOfTriggerTimestamp);
        final String _tmpTopLevelParams;
        if (_cursor.isNull(_cursorIndexOfTopLevelParams)) {
          _tmpTopLevelParams = null;
        } else {
          _tmpTopLevelParams = _cursor.getString(_cursorIndexOfTopLevelParams);
        }
        final String _tmpCustomParams;
        if (_cursor.isNull(_cursorIndexOfCustomParams)) {
          _tmpCustomParams = null;
        } else {
          _tmpCustomParams = _cursor.getString(_cursorIndexOfCustomParams);
        }
        final long _tmpLockedTimestamp;
        _tmpLockedTimestamp = _cursor.getLong(_cursorIndexOfLockedTimestamp);
        _item = new TrackingEvent(_tmpId,_tmpSessionId,_tmpTrackingUrl,_tmpEventTime,_tmpTriggerTimestamp,_tmpTopLevelParams,_tmpCustomParams,_tmpLockedTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists each distinct trackingUrl among unlocked events, using GROUP BY as a distinct; NULL urls
  // form one group and come back as a single null entry.
  @Override
  public List<String> getTrackingUrls() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT trackingUrl FROM events WHERE lockedTimestamp=0 GROUP BY trackingUrl", 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only selected column, so no name lookup is needed.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Upserts a session inside a transaction; if the adapter throws, endTransaction runs without the
  // success mark and the write rolls back.
  @Override
  public void insert(final TrackingSession trackingSession) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      sessionInsertAdapter.insert(trackingSession);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Inserts an event inside a transaction; a conflicting event is skipped by OR IGNORE instead of
  // throwing.
  @Override
  public void insert(final TrackingEvent trackingEvent) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      eventInsertAdapter.insert(trackingEvent);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Updates the session matched by podcastUrl; the changed-row count from handle is discarded, so
  // a session with no matching row changes nothing and raises nothing.
  @Override
  public void update(final TrackingSession trackingSession) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      sessionUpdateAdapter.handle(trackingSession);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Updates the event matched by id inside a transaction; an id with no row changes nothing.
  @Override
  public void update(final TrackingEvent trackingEvent) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      eventUpdateAdapter.handle(trackingEvent);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Deletes the session matched by podcastUrl inside a transaction.
  @Override
  public void delete(final TrackingSession trackingSession) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      sessionDeleteAdapter.handle(trackingSession);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Deletes the event matched by id inside a transaction.
  @Override
  public void delete(final TrackingEvent trackingEvent) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      eventDeleteAdapter.handle(trackingEvent);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Builds the SQL with one placeholder per id; for example, ids [4, 9] give `id IN (?,?)` bound
  // to 4 and 9. An empty list gives `IN ()`, which SQLite accepts and which deletes nothing.
  @Override
  public void deleteEventsFromList(final List<Integer> eventIds) {
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM events WHERE id IN (");
    final int _inputSize = eventIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // This statement is compiled on every call because its SQL changes with the list size, so it
    // cannot be a shared statement.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : eventIds) {
      // A null id is bound as NULL, which matches no row, so it deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution runs inside the transaction; compiling and binding happen before it.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Deletes sessions where lastread + offset < now; with offset 3600 and now 10000, a session read
  // at 6000 is removed (9600 < 10000) and one read at 7000 is kept (10600).
  @Override
  public void deleteOlderSessions(final long offset, final long now) {
    database.assertNotSuspendingTransaction();
    // Borrows the shared statement; it must be given back with release, which the finally block
    // does after the transaction ends.
    final SupportSQLiteStatement _stmt = deleteOldSessionsQuery.acquire();
    int _argIndex = 1;
    // The order of offset and now must match the placeholders in `lastread+? < ?`.
    _stmt.bindLong(_argIndex, offset);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, now);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteOldSessionsQuery.release(_stmt);
    }
  }

  // Deletes events where triggerTimestamp + offset < now; with offset 500 and now 2000, an event
  // triggered at 1400 goes (1900 < 2000) and one at 1600 stays (2100).
  @Override
  public void deleteOlderEvents(final long offset, final long now) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteOldEventsQuery.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, offset);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, now);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Releasing after endTransaction returns the statement to the shared slot even when
      // execution throws.
      deleteOldEventsQuery.release(_stmt);
    }
  }

  // Empties the sessions table in one transaction, using the shared delete-all statement.
  @Override
  public void deleteAllSessions() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllSessionsQuery.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllSessionsQuery.release(_stmt);
    }
  }

  // Empties the events table, locked and unlocked rows alike, in one transaction.
  @Override
  public void deleteAllEvents() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllEventsQuery.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllEventsQuery.release(_stmt);
    }
  }

  // Sets lockedTimestamp back to 0 on every locked event, so fetchEventsByTrackingUrl and
  // getTrackingUrls return those events again.
  @Override
  public void unlockEvents() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = unlockEventsQuery.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      unlockEventsQuery.release(_stmt);
    }
  }
}
