// Stand-in for the IMA SDK's AdEvent (the IMA SDK is not served): the ad event types the app reads.
package com.google.ads.interactivemedia.v3.api

interface AdEvent {
    val type: AdEventType

    enum class AdEventType { LOADED, ALL_ADS_COMPLETED }

    fun interface AdEventListener {
        fun onAdEvent(event: AdEvent)
    }
}
