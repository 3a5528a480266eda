package ixmelio

import logging.DefaultLogger

internal class ImpressionAction(private val tracker: CylalixTracker) {
  /**
   * Establishes a single impression for a given CYLALIX ad session. The impression is sent at most
   * once per ad session and not after the session has finished.
   */
  suspend operator fun invoke() {
    // If the session has finished or impression is already fired,
    // ignore the impression event.
    if (tracker.isFinished || tracker.sentImpression) {
      // Logged as an error before returning, and no CYLALIX call is made.
      tracker.logImpressionError()
      DefaultLogger.d(
              "CylalixTracker",
              "onImpression(): SESSION FINISHED or Impression event already sent (NOT calling CYLALIX impression event)")
      return
    }

    DefaultLogger.i(
            "CylalixTracker",
            "onImpression(): Calling CYLALIX adEvents.impressionOccurred()")
    tracker.adEvents?.impressionOccurred()
    // Set even when adEvents is null, so later calls never send an impression for this session.
    tracker.sentImpression = true
    tracker.logImpressionOk()
  }
}
