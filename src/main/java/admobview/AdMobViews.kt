package admobview

import advert.AdvertConfig
import advert.AdvertView
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.renvolia.framework.adverts.google.admob.AdMobProvider
import lifecycle.LifecycleManager
import logging.Logger

/** The config's ad unit id, given under [AdMobProvider.KEY_AD_UNIT_ID]. */
private val AdvertConfig.adUnitId get() = params[AdMobProvider.KEY_AD_UNIT_ID] as? String ?: ""

/** An AdMob banner; it hides itself when no advert loads. */
class AdMobBanner(context: Context) : AdvertView(context) {
    val adView = AdView(context).also { addView(it) }

    /** An AdMob banner takes one size: the first of [adSizes]. */
    fun init(config: AdvertConfig, adSizes: List<AdSize>) {
        adView.setAdSize(adSizes.first())
        adView.adUnitId = config.adUnitId
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                visibility = VISIBLE
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Logger.w(this@AdMobBanner, "No banner: ${error.message}")
                visibility = GONE
            }
        }
        adView.loadAd(AdRequest.Builder().build())
    }
}

/** An AdMob interstitial, shown over the current activity once it has loaded. */
class AdMobInterstitial(context: Context) : AdvertView(context) {
    fun init(config: AdvertConfig, lifecycleManager: LifecycleManager?) {
        InterstitialAd.load(context, config.adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                lifecycleManager?.currentActivity?.let { ad.show(it) }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Logger.w(this@AdMobInterstitial, "No interstitial: ${error.message}")
            }
        })
    }
}
