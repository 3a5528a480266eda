/*
 * Serves Google Mobile Ads banner and interstitial views through one shared provider object and
 * reports when the Mobile Ads SDK has finished initialising. Callers must first call init with a
 * Context, which is held only weakly, and then initialise, which starts the SDK and passes its
 * status to notifyIfAllAdaptersReady. Listeners get onInitialised only when every adapter reports
 * READY. Banners map the requested sizes to AdSize values, and interstitials take the lifecycle
 * manager from this provider's config. Changing the config notifies no one.
 */
package com.renvolia.framework.adverts.google.admob

import admobview.AdMobBanner
import admobview.AdMobInterstitial
import advert.AdvertConfig
import advert.AdvertEvent
import advert.AdvertProvider
import advert.AdvertProviderListener
import advert.AdvertSize
import advert.AdvertType
import advert.AdvertView
import android.content.Context
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import playback.PlayableService

object AdMobProvider : AdvertProvider<AdMobConfig>() {

    const val DEFAULT_NETWORK_TIMEOUT_MS = 10000
    const val KEY_AD_PARAMS = "ad_params"
    const val KEY_AD_UNIT_ID = "ad_unit_id"

    data class CustomParam(
            val key: String,
            val value: String
    )

    enum class AdMobAdvertType : AdvertType {
        BANNER,
        INTERSTITIAL
    }

    /**
     * All constants keep 0 by 0; the dimensions only reach AdSize for other AdvertSize
     * implementations in the createBanner fallback.
     */
    enum class AdMobAdSize(override var x: Int = 0, override var y: Int = 0)
        : AdvertSize {
        BANNER,
        FULL_BANNER,
        LARGE_BANNER,
        LEADERBOARD,
        MEDIUM_RECTANGLE,
        WIDE_SKYSCRAPER,
        SMART_BANNER,
        FLUID,
        SEARCH
    }

    /////////////
    // CONFIG //
    ///////////

    private var currentConfig: AdMobConfig = AdMobConfig.defaultConfig
    /**
     * Replacing the config does not notify listeners; readiness is reported only from the SDK
     * initialisation callback.
     */
    override var config: AdMobConfig
        get() = currentConfig
        set(value) {
            currentConfig = value
        }

    //////////////
    // CONTEXT //
    ////////////

    private var contextReference: WeakReference<Context>? = null

    /**
     * Null until init is called, and null again once the referenced Context has been garbage
     * collected.
     */
    private val context: Context?
        get() {
            return contextReference?.get()
        }

    /////////////
    // ACTION //
    ///////////

    internal fun init(context: Context) {
        // The WeakReference keeps this long-lived object from holding a Context, such as an
        // Activity, in memory.
        contextReference = WeakReference(context)
    }

    /**
     * Silently does nothing when no live Context is held, so it must follow init; the lambda runs
     * when the SDK delivers its initialisation status.
     */
    fun initialise() {
        context?.also {

            MobileAds.initialize(it) { status ->
                notifyIfAllAdaptersReady(status)
            }

        }
    }

    @Throws
    override fun getAdvertViewFor(context: Context, config: AdvertConfig): AdvertView? =
        when (config.advertType) {
            AdMobAdvertType.BANNER -> {
                createBanner(context, config)
            }
            AdMobAdvertType.INTERSTITIAL -> {
                createInterstitial(context, config)
            }
            else -> null
        }

    @Throws
    override fun getAudioAdvertFor(
        config: AdvertConfig,
        service: PlayableService,
        callback: (AdvertEvent) -> Unit
    ) =
        false

    /**
     * Returns null before creating a view when no sizes are requested; requested sizes keep their
     * order in the list passed to init.
     */
    private fun createBanner(context: Context, config: AdvertConfig): AdvertView? {
        if (config.advertSizes.isEmpty()) return null
        return AdMobBanner(context).apply {
            val possibleAdSizes = mutableListOf<AdSize>()
            config.advertSizes.forEach {
                when (it) {
                    AdMobAdSize.BANNER -> {
                        possibleAdSizes.add(AdSize.BANNER)
                    }
                    AdMobAdSize.FULL_BANNER -> {
                        possibleAdSizes.add(AdSize.FULL_BANNER)
                    }
                    AdMobAdSize.LARGE_BANNER -> {
                        possibleAdSizes.add(AdSize.LARGE_BANNER)
                    }
                    AdMobAdSize.LEADERBOARD -> {
                        possibleAdSizes.add(AdSize.LEADERBOARD)
                    }
                    AdMobAdSize.MEDIUM_RECTANGLE -> {
                        possibleAdSizes.add(AdSize.MEDIUM_RECTANGLE)
                    }
                    AdMobAdSize.WIDE_SKYSCRAPER -> {
                        possibleAdSizes.add(AdSize.WIDE_SKYSCRAPER)
                    }
                    AdMobAdSize.SMART_BANNER -> {
                        possibleAdSizes.add(AdSize.SMART_BANNER)
                    }
                    AdMobAdSize.FLUID -> {
                        possibleAdSizes.add(AdSize.FLUID)
                    }
                    AdMobAdSize.SEARCH -> {
                        possibleAdSizes.add(AdSize.SEARCH)
                    }
                    else -> {
                        // Sizes that are not enum constants become custom dimensions, e.g. x=300,
                        // y=250 gives AdSize(300, 250).
                        possibleAdSizes.add(AdSize(it.x, it.y))
                    }
                }
            }
            init(config, possibleAdSizes)
        }
    }

    private fun createInterstitial(context: Context, config: AdvertConfig): AdvertView =
        AdMobInterstitial(context).apply {
            // Qualified because a bare config would resolve to the parameter, while the lifecycle
            // manager must come from the provider's own config.
            init(config, this@AdMobProvider.config.lifecycleManager)
        }

    ///////////////
    // UTILITY //
    /////////////

    override fun clearDown() {
    }

    /////////////////////////
    // ADVERT REQUESTS //
    ////////////////////

    private fun notifyIfAllAdaptersReady(initialisationStatus: InitializationStatus) {
        // A single adapter that is not READY suppresses the notification, and nothing here
        // retries; an empty status map passes all and notifies.
        if (initialisationStatus.adapterStatusMap.all {
            it.value.initializationState == AdapterStatus.State.READY
        }) {

            listeners.forEach {
                it.onInitialised()
            }

        }
    }

    ///////////////
    // LISTENER //
    /////////////

    private val listeners = CopyOnWriteArrayList<AdvertProviderListener>(ArrayList())
    /**
     * The contains check prevents duplicate registration and repeated callbacks.
     */
    override fun addAdvertProviderListener(listener: AdvertProviderListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeAdvertProviderListener(listener: AdvertProviderListener) {
        listeners.remove(listener)
    }

}
