package ixmelio

import media.InteractionType

internal class UserInteractionAction(private val tracker: CylalixTracker,
                                     private val interactionType: InteractionType) {
  /**
   * Passes [interactionType] on to the tracker's processInteractionType().
   */
  suspend operator fun invoke() {
    // There are no checks here. The interaction goes straight to processInteractionType.
    tracker.processInteractionType(interactionType)
  }
}
