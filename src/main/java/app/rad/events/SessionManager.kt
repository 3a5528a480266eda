/*
 * Gives each podcast a session id through a callback, reusing the stored one until it expires.
 * getSession reads the stored record on an IO coroutine and then does one of three things: keeps
 * the record's id, replaces an expired id together with its start time, or inserts a new record.
 * setup changes the interval for later calls only. The callback runs on that IO coroutine, not on
 * the caller's thread.
 */
package app.rad.events

import tracking.TrackingSession
import app.util.SdkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

internal object SessionManager {


  /**
   * Default is 86400 units of now. A session stamped 1000 is reused while now is below 87400.
   */
  private var sessionExpirationTimeInterval = 24L * 60 * 60

  fun getSession(podcastId: String, result: ((String) -> Unit)) {
    // Read before launching, so the time is the call time, not the time the coroutine starts.
    val now = SdkUtils.getCurrentTimeMillis() / 1000

    CoroutineScope(Dispatchers.IO).launch {
      var sessionId = ""
      val trackingSession = RadEventStore.getSession(podcastId)
      if (trackingSession != null) {
        // reuse the session while it started less than sessionExpirationTimeInterval ago
        if (now < trackingSession.timestamp + sessionExpirationTimeInterval) {
          sessionId = trackingSession.sessionId
        } else {
          sessionId = UUID.randomUUID().toString()
          // The new id gets a fresh start time, so it lives a full interval.
          trackingSession.timestamp = now
          trackingSession.sessionId = sessionId
        }
        trackingSession.lastread = now
        RadEventStore.updateSession(trackingSession)
      } else {
        sessionId = UUID.randomUUID().toString()
        RadEventStore.insertSession(
          TrackingSession(
            podcastId,
            sessionId,
            now,
            now
          )
        )
      }
      result(sessionId)
    }

  }

  fun setup(expirationInterval: Long) {
    sessionExpirationTimeInterval = expirationInterval
  }

}
