package ixmelio

import logging.DefaultLogger

internal class FirstQuartileAction(private val tracker: CylalixTracker) {
  /**
   * Reports the first quartile event of the playback to the CYLALIX media events.
   */
  suspend operator fun invoke() {
    // When mediaEvents is null this only logs, and nothing reaches CYLALIX.
    DefaultLogger.i(
            "CylalixTracker",
            "onFirstQuartile(): Calling CYLALIX mediaEvents.firstQuartile()")
    tracker.mediaEvents?.firstQuartile()
  }
}
