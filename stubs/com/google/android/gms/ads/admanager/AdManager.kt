// Stand-in for the Google Mobile Ads SDK's Ad Manager classes (play-services-ads, not served here): see AdView.kt
// and InterstitialAd.kt for what a load shows.
package com.google.android.gms.ads.admanager

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdManagerAdRequest : AdRequest() {
    class Builder : AdRequest.Builder() {
        override fun build() = AdManagerAdRequest()
    }
}

/** An Ad Manager banner that may take any of its sizes; the placeholder takes the first. */
class AdManagerAdView(context: Context) : BaseAdView(context) {
    fun setAdSizes(vararg adSizes: AdSize) {
        sizes = adSizes.toList()
    }
}

abstract class AdManagerInterstitialAdLoadCallback : InterstitialAdLoadCallback()

object AdManagerInterstitialAd {
    @JvmStatic
    fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: AdManagerInterstitialAdLoadCallback) =
        InterstitialAd.load(context, adUnitId, request, callback)
}
