package ixmelio

import logging.DefaultLogger

internal class ThirdQuartileAction(private val tracker: CylalixTracker){
  /**
   * Reports the third quartile event of the playback to the CYLALIX media events.
   */
  suspend operator fun invoke() {
    // When mediaEvents is null this only logs, and no event reaches CYLALIX.
    DefaultLogger.i(
            "CylalixTracker",
            "onThirdQuartile(): Calling CYLALIX mediaEvents.thirdQuartile()")
    tracker.mediaEvents?.thirdQuartile()
  }
}
