package ixmelio

import logging.DefaultLogger

internal class MidpointAction(private val tracker: CylalixTracker) {
  /**
   * Reports the midpoint event of the playback to the CYLALIX media events.
   */
  suspend operator fun invoke() {
    // When mediaEvents is null this only logs, with no CYLALIX call.
    DefaultLogger.i("CylalixTracker", "onMidpoint(): Calling CYLALIX mediaEvents.midPoint()")
    tracker.mediaEvents?.midpoint()
  }

}
