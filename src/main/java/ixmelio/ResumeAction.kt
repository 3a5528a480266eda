package ixmelio

import logging.DefaultLogger

internal class ResumeAction(private val tracker: CylalixTracker) {
  /**
   * Reports the resume event of the playback to the CYLALIX media events.
   */
  suspend operator fun invoke() {
    // Logged even when mediaEvents is null and nothing is reported.
    DefaultLogger.i("CylalixTracker", "onResume(): Calling CYLALIX mediaEvents.resume()")
    tracker.mediaEvents?.resume()
  }
}
