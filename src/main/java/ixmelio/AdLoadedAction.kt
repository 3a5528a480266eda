package ixmelio

import logging.DefaultLogger
import media.Position
import media.VastProperties
import kotlinx.coroutines.CoroutineScope

internal class AdLoadedAction(private val scope: CoroutineScope,
                              private val tracker: CylalixTracker,
                              private val skipOffset: Double,
                              private val autoPlay: Boolean) {
  /**
   * Builds the VAST properties (skippable or not, standalone position) and passes them to the
   * CYLALIX ad events' loaded(). Logs an error if there are no ad events.
   */
  suspend operator fun invoke() {
    // Skippable only when skipDelaySec is strictly below skipOffset. For example, delay 3 with
    // offset 5 passes 3 as the skip offset, while delay 5 with offset 5 is non-skippable.
    val skipDelay: Float = tracker.skipDelaySec
    val properties: VastProperties =
            when {
              skipDelay < skipOffset //check if the skipoffset is more than the 'skipDelay'
                -> VastProperties.createVastPropertiesForSkippableMedia(skipDelay, autoPlay, Position.STANDALONE)
              else
                -> VastProperties.createVastPropertiesForNonSkippableMedia(autoPlay,  Position.STANDALONE)
            }

    DefaultLogger.i(
            "CylalixTracker",
            "onLoaded(): Calling CYLALIX adEvents.loaded() with vastProperties: $properties")
    tracker.adEvents?.let {
      // Success is logged only when adEvents exists. A null adEvents logs an error instead.
      it.loaded(properties)
      tracker.logAdLoadedOk()
    } ?: tracker.logAdLoadedError()
  }
}
