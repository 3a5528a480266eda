// Stand-in for the IMA SDK's AdEvent (com.google.ads.interactivemedia.v3.api), which is not served here:
// an event of the ads the IMA ads loader plays.
package com.google.ads.interactivemedia.v3.api

interface AdEvent {
    val type: AdEventType

    enum class AdEventType { LOADED, STARTED, COMPLETED, ALL_ADS_COMPLETED }

    fun interface AdEventListener {
        fun onAdEvent(event: AdEvent)
    }
}
