package ixmelio

import logging.DefaultLogger

internal class SkipAction(private val tracker: CylalixTracker) {
  /**
   * Reports the skip event of the ad playback to the CYLALIX media events, only while the session
   * is active.
   */
  suspend operator fun invoke() {
    // An inactive session silently drops both the log line and the CYLALIX call.
    if (tracker.isSessionActive) {
      DefaultLogger.i("CylalixTracker", "onSkip(): Calling CYLALIX mediaEvents.skipped()")
      tracker.mediaEvents?.skipped()
    }
  }
}
