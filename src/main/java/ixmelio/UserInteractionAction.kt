package ixmelio

import media.InteractionType

internal class AdSessionAction(private val tracker: CylalixTracker,
                               private val session: InteractionType) {
  /**
   * Passes [session] on to the tracker's processInteractionType().
   */
  suspend operator fun invoke() {
    // There are no checks here. The session goes straight to processInteractionType.
    tracker.processInteractionType(session)
  }
}
