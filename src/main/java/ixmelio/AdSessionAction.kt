package ixmelio

import k7.a_2

internal class AdSessionAction(private val tracker: CylalixTracker,
                               private val session: a_2) {
  /**
   * Passes [session] on to the tracker's handleInteraction().
   */
  suspend operator fun invoke() {
    // There are no checks here. The session goes straight to handleInteraction.
    tracker.handleInteraction(session)
  }
}
