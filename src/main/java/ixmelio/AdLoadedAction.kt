package ixmelio

import logging.DefaultLogger
import k7.d_2
import k7.e_2
import kotlinx.coroutines.CoroutineScope

internal class AdLoadedAction(private val scope: CoroutineScope,
                              private val tracker: CylalixTracker,
                              private val skipOffset: Double,
                              private val skippable: Boolean) {
  /**
   * Builds the VAST properties (skippable or not, standalone position) and passes them to the
   * CYLALIX ad events' loaded(). Logs an error if there are no ad events.
   */
  suspend operator fun invoke() {
    // Skippable only when skipDelaySec is strictly below skipOffset. For example, delay 3 with
    // offset 5 passes 3 as the position, while delay 5 with offset 5 is non-skippable.
    val position: Float = tracker.skipDelaySec
    val properties: e_2 =
            when {
              position < skipOffset //check if the skipoffset is more than the 'position'
                -> e_2.createVastPropertiesForSkippableMedia(position, skippable, d_2.STANDALONE)
              else
                -> e_2.createVastPropertiesForNonSkippableMedia(skippable,  d_2.STANDALONE)
            }

    DefaultLogger.i(
            "CylalixTracker",
            "onLoaded(): Calling CYLALIX adEvents.loaded() with vastProperties: $properties")
    (tracker.adEvents)?.let {
      // Success is logged only when adEvents exists. A null adEvents logs an error instead.
      it.loaded(properties)
      logAdLoadedOk(tracker)
    } ?: logAdLoadedError(tracker)
  }
}
