package com.renvolia.framework.adverts.aim

import advert.AdvertEvent
import com.renvolia.framework.adverts.aim.feed.Advert

/** An audio pre-roll handed out by [AdProviderAIM]; handing it out counts as one load of its advert. */
class AudioPreRollAdvert : AdvertEvent {
    var advert: Advert? = null
        private set

    fun init(advert: Advert) {
        this.advert = advert
        AdProviderAIM.recordAdvertLoaded(advert)
    }
}
