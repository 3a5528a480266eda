/*
 * Builds a CylalixMediaEvents by creating MediaEvents for the given session and wrapping it, so
 * the wrapper starts with a non-null instance.
 */
package ixmelio

import adsession.AdSession
import media.MediaEvents

object CylalixMediaEventsFactory {

    fun create(adSession: AdSession): CylalixMediaEvents {
        return CylalixMediaEvents(provideMediaEvents(adSession))
    }

    fun provideMediaEvents(adSession: AdSession): MediaEvents {
        return MediaEvents.createMediaEvents(adSession)
    }

}
