/*
 * Builds Google Ad Manager adverts from an AdvertConfig: a banner view that sets its sizes, ad
 * unit and listener and then loads one request, and an interstitial that loads separately and is
 * shown only if an activity is current when it arrives. Load failures are logged through Logger;
 * the banner then hides itself, while the interstitial simply never shows.
 */
package admanagerview

import advert.AdvertConfig
import advert.AdvertView
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.renvolia.framework.adverts.google.admanager.AdManagerProvider
import lifecycle.LifecycleManager
import logging.Logger

/** The config's ad unit id, given under [AdManagerProvider.KEY_AD_UNIT_ID]. */
private val AdvertConfig.adUnitId get() = params[AdManagerProvider.KEY_AD_UNIT_ID] as? String ?: ""

/** An Ad Manager banner that may take any of its sizes; it hides itself when no advert loads. */
class AdManagerBanner(context: Context) : AdvertView(context) {
    /**
     * The Ad Manager view becomes this frame's child at construction, but it shows nothing until
     * init is called.
     */
    val adView = AdManagerAdView(context).also { addView(it) }

    /**
     * Sizes, ad unit and listener are set before loadAd so the listener catches this request's
     * result; each further call of init sends another request.
     */
    fun init(config: AdvertConfig, adSizes: List<AdSize>) {
        adView.setAdSizes(*adSizes.toTypedArray())
        adView.adUnitId = config.adUnitId
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                visibility = VISIBLE
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Logger.w(this@AdManagerBanner, "No banner: ${error.message}")
                // GONE takes the banner out of the layout, so a failed load leaves no blank space.
                visibility = GONE
            }
        }
        adView.loadAd(AdManagerAdRequest.Builder().build())
    }
}

/** An Ad Manager interstitial, shown over the current activity once it has loaded. */
class AdManagerInterstitial(context: Context) : AdvertView(context) {
    fun init(config: AdvertConfig, lifecycleManager: LifecycleManager?) {
        AdManagerInterstitialAd.load(context, config.adUnitId, AdManagerAdRequest.Builder().build(),
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    // If lifecycleManager is null or no activity is current at load time, the
                    // loaded interstitial is dropped unshown.
                    lifecycleManager?.currentActivity?.let { ad.show(it) }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Logger.w(this@AdManagerInterstitial, "No interstitial: ${error.message}")
                }
            })
    }
}
