package ixmelio

internal class VolumeChangeAction(private val tracker: CylalixTracker, private val volume: Float) {
  /**
   * Passes the new volume on to the tracker's volume change handling.
   */
  suspend operator fun invoke() {
    // The volume is passed on unchanged, with no checks here.
    tracker.handleVolumeChange(volume)
  }
}
