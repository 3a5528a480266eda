// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here). No ad network is reachable: the SDK
// itself is its one adapter, ready once initialised, and the adverts it loads are plain placeholders.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    /** Starts the SDK's adapters and reports their states on the main thread. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        val ready: AdapterStatus = object : AdapterStatus {
            override val initializationState = AdapterStatus.State.READY
        }
        Handler(Looper.getMainLooper()).post {
            listener.onInitializationComplete(object : InitializationStatus {
                override val adapterStatusMap: Map<String, AdapterStatus> = mapOf(MobileAds::class.java.name to ready)
            })
        }
    }
}
