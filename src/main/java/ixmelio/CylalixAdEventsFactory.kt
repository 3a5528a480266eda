/*
 * Builds a CylalixAdEvents by creating AdEvents for the given session and wrapping it.
 */
package ixmelio

import adsession.AdEvents
import adsession.AdSession

object CylalixAdEventsFactory {

    fun create(adSession: AdSession): CylalixAdEvents {
        return CylalixAdEvents(provideAdEvents(adSession))
    }

    fun provideAdEvents(adSession: AdSession): AdEvents {
        return AdEvents.createAdEvents(adSession)
    }

}
