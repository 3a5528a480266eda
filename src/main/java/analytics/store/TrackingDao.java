package analytics.store;

import tracking.TrackingEvent;
import tracking.TrackingSession;

import java.util.List;

/**
 * Data access for tracking sessions and queued tracking events; every method blocks the calling
 * thread.
 */
public interface TrackingDao {
    TrackingSession findSession(String podcastUrl);

    List<TrackingSession> getAllSessions();

    void insert(TrackingSession trackingSession);

    void update(TrackingSession trackingSession);

    void delete(TrackingSession trackingSession);

    List<TrackingEvent> getAllEvents();


    /**
     * Returns at most limit unlocked events for the URL, in no fixed order.
     */
    List<TrackingEvent> fetchEventsByTrackingUrl(String trackingUrl, int limit);

    void insert(TrackingEvent trackingEvent);

    void update(TrackingEvent trackingEvent);

    void delete(TrackingEvent trackingEvent);

    /**
     * Ids with no matching row are skipped without error.
     */
    void deleteEventsFromList(List<Integer> eventIds);

    // Deletes all sessions that have not been read for more than the provided offset.
    void deleteOlderSessions(long offset, long now);

    // Deletes all events where the triggerTimestamp is older than the defined offset.
    void deleteOlderEvents(long offset, long now);

    void deleteAllSessions();

    void deleteAllEvents();

    // Resets the locked timestamp
    void unlockEvents();

    /**
     * Each tracking URL that still has unlocked events, listed once.
     */
    List<String> getTrackingUrls();
}
