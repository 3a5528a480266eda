package ixmelio

import j7.AdSession
import k7.MediaEvents

object CylalixMediaEventsFactory {

    /**
     * Each call wraps a new MediaEvents for the session.
     */
    fun create(adSession: AdSession): CylalixMediaEvents {
        return CylalixMediaEvents(provideMediaEvents(adSession))
    }

    fun provideMediaEvents(adSession: AdSession): MediaEvents {
        return MediaEvents.createMediaEvents(adSession)
    }

}
