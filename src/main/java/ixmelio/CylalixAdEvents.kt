/*
 * Wraps an AdEvents instance. Each call is logged at debug level and then forwarded unchanged to
 * the wrapped instance, so impressionOccurred and both loaded overloads simply delegate.
 */
package ixmelio

import adsession.AdEvents
import media.VastProperties
import logging.DefaultLogger

class CylalixAdEvents(val adEvents: AdEvents) {

    init {
        DefaultLogger.d(TAG, "CylalixAdEvents created with: adEvents = [$adEvents]")
    }

    fun impressionOccurred() {
        DefaultLogger.d(TAG, "impressionOccurred called with: adEvents = [$adEvents]")
        adEvents.impressionOccurred()
    }

    fun loaded() {
        DefaultLogger.d(TAG, "loaded() called with no args (Display ads)")
        adEvents.loaded()
    }

    /**
     * Overload for video loads; the properties are passed through as given.
     */
    fun loaded(vastProperties : VastProperties) {
        DefaultLogger.d(TAG, "loaded() called with: vastProperties = [$vastProperties]")
        adEvents.loaded(vastProperties)
    }

    companion object {
        private const val TAG = "CylalixAdEvents"
    }
}
