package ixmelio

import logging.DefaultLogger

internal class StartAction(private val duration: Double,
                           private val volume: Float,
                           private val tracker: CylalixTracker) {
  /**
   * Reports the start event of the playback, with its duration and volume, to the CYLALIX media
   * events.
   */
  suspend operator fun invoke() {
    // The duration arrives as Double seconds and is narrowed to Float for CYLALIX. The volume passes
    // unchanged.
    DefaultLogger.i(
            "CylalixTracker",
            "onStart(): Calling CYLALIX audioEvents.start(duration=[$duration] sec, volume=[" +
            "$volume])")
    tracker.mediaEvents?.start(duration.toFloat(), volume)
  }
}
