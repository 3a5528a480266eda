/*
 * Serves Google Ad Manager banner and interstitial views through one shared provider object,
 * choosing the view from the advert type in an AdvertConfig. Banners turn the config's requested
 * sizes into Mobile Ads AdSize values before initialising the view. Interstitials take their
 * lifecycle manager from the provider's own current config. Assigning a new config is the
 * readiness signal: every listener registered at that moment gets onInitialised, and listeners
 * added later hear nothing until the next assignment.
 */
package com.renvolia.framework.adverts.google.admanager

import admanagerview.AdManagerBanner
import admanagerview.AdManagerInterstitial
import advert.AdvertConfig
import advert.AdvertEvent
import advert.AdvertProvider
import advert.AdvertProviderListener
import advert.AdvertSize
import advert.AdvertType
import advert.AdvertView
import android.content.Context
import com.google.android.gms.ads.AdSize
import java.util.concurrent.CopyOnWriteArrayList
import playback.PlayableService

object AdManagerProvider : AdvertProvider<AdManagerConfig>() {

    const val DEFAULT_NETWORK_TIMEOUT_MS = 10000
    const val KEY_AD_PARAMS = "ad_params"
    const val KEY_AD_UNIT_ID = "ad_unit_id"

    data class CustomParam(
            val key: String,
            val value: String
    )

    enum class AdManagerAdvertType : AdvertType {
        BANNER,
        INTERSTITIAL
    }

    /**
     * Every constant keeps the default 0 by 0 dimensions because the named Google sizes are used
     * for them, so x and y only matter for other AdvertSize implementations that reach the
     * fallback in createBanner.
     */
    enum class AdManagerAdSize(override var x: Int = 0, override var y: Int = 0)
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

    private var currentConfig: AdManagerConfig = AdManagerConfig.defaultConfig
    /**
     * Any assignment, even of the same value, notifies all current listeners; the default config
     * goes straight into the backing field, so nothing fires at startup.
     */
    override var config: AdManagerConfig
        get() = currentConfig
        set(value) {
            currentConfig = value
            listeners.forEach {
                it.onInitialised()
            }
        }

    /////////////
    // ACTION //
    ///////////

    @Throws
    override fun getAdvertViewFor(context: Context, config: AdvertConfig): AdvertView? =
        when (config.advertType) {
            // Advert types from other providers' enums fall to the else branch and yield null
            // rather than an error.
            AdManagerAdvertType.BANNER -> {
                createBanner(context, config)
            }
            AdManagerAdvertType.INTERSTITIAL -> {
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
     * Returns null without creating a view when no sizes are requested; otherwise the sizes keep
     * their order, so [BANNER, MEDIUM_RECTANGLE] becomes [AdSize.BANNER, AdSize.MEDIUM_RECTANGLE].
     */
    private fun createBanner(context: Context, config: AdvertConfig): AdvertView? {
        if (config.advertSizes.isEmpty()) return null
        return AdManagerBanner(context).apply {
            val possibleAdSizes = mutableListOf<AdSize>()
            config.advertSizes.forEach {
                when (it) {
                    AdManagerAdSize.BANNER -> {
                        possibleAdSizes.add(AdSize.BANNER)
                    }
                    AdManagerAdSize.FULL_BANNER -> {
                        possibleAdSizes.add(AdSize.FULL_BANNER)
                    }
                    AdManagerAdSize.LARGE_BANNER -> {
                        possibleAdSizes.add(AdSize.LARGE_BANNER)
                    }
                    AdManagerAdSize.LEADERBOARD -> {
                        possibleAdSizes.add(AdSize.LEADERBOARD)
                    }
                    AdManagerAdSize.MEDIUM_RECTANGLE -> {
                        possibleAdSizes.add(AdSize.MEDIUM_RECTANGLE)
                    }
                    AdManagerAdSize.WIDE_SKYSCRAPER -> {
                        possibleAdSizes.add(AdSize.WIDE_SKYSCRAPER)
                    }
                    AdManagerAdSize.SMART_BANNER -> {
                        possibleAdSizes.add(AdSize.SMART_BANNER)
                    }
                    AdManagerAdSize.FLUID -> {
                        possibleAdSizes.add(AdSize.FLUID)
                    }
                    AdManagerAdSize.SEARCH -> {
                        possibleAdSizes.add(AdSize.SEARCH)
                    }
                    else -> {
                        // Sizes that are not AdManagerAdSize constants are built as custom
                        // dimensions, e.g. x=320, y=50 gives AdSize(320, 50).
                        possibleAdSizes.add(AdSize(it.x, it.y))
                    }
                }
            }
            init(config, possibleAdSizes)
        }
    }

    private fun createInterstitial(context: Context, config: AdvertConfig): AdvertView =
        AdManagerInterstitial(context).apply {
            // The qualifier is needed because a bare config here would resolve to the method's
            // parameter, while the lifecycle manager must come from the provider's config.
            init(config, this@AdManagerProvider.config.lifecycleManager)
        }

    ///////////////
    // UTILITY //
    /////////////

    override fun clearDown() {
    }

    ///////////////
    // LISTENER //
    /////////////

    private val listeners = CopyOnWriteArrayList<AdvertProviderListener>(ArrayList())
    /**
     * The contains check keeps a listener from being registered, and so notified, twice.
     */
    override fun addAdvertProviderListener(listener: AdvertProviderListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeAdvertProviderListener(listener: AdvertProviderListener) {
        listeners.remove(listener)
    }

}
