package ixmelio

import logging.DefaultLogger

internal class PauseAction(private val tracker: CylalixTracker) {
  /**
   * Reports the pause event of the ad playback to the CYLALIX media events.
   */
  suspend operator fun invoke() {
    // Without mediaEvents the pause is logged but never reported.
    DefaultLogger.i("CylalixTracker", "onPause(): Calling CYLALIX mediaEvents.pause()")
    tracker.mediaEvents?.pause()
  }
}
