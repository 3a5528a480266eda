/*
 * Starts the app's services in onCreate in a set order, and answers AppStateHolder with the
 * current Activity and the app Context. One LifecycleManager is registered for activity callbacks
 * and goes into the config of each provider that shows UI, so they all share one view of the
 * current activity.
 */
package com.renvolia.templateapp

import ad.manager.settings.AdManagerSettings
import ads.core.AdSdkCore
import android.app.Activity
import android.app.Application
import android.content.Context
import app.login.facebook.FacebookLoginProvider
import app.login.facebook.LoginConfig
import app.network.NetworkStateProvider
import app.review.InAppReviewPrompt
import app.review.ReviewConfig
import app.cylevex.SyroFenManager
import app.core.AppCore
import app.player.LoginRepoProvider
import app.player.PlayerBearerProvider
import com.renvolia.framework.adverts.aim.AdProviderAIM
import com.renvolia.framework.adverts.aim.AimConfig
import eq.ExoPlayerProvider
import com.renvolia.framework.adverts.aim.feed.AdvertFeedConfig
import com.renvolia.framework.adverts.google.admanager.AdManagerConfig
import com.renvolia.framework.adverts.google.admanager.AdManagerProvider
import com.renvolia.framework.adverts.google.admob.AdMobConfig
import com.renvolia.framework.adverts.google.admob.AdMobProvider
import app.download.PodcastAdPlaybackHandler
import app.logging.CrashlyticsLogger
import app.startup.FeatureStarter
import appcontext.AppStateHolder
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import lifecycle.LifecycleManager
import logging.Logger
import settings.AppSettingsFetcher
import signin.GoogleSignInProvider
import signin.ProviderConfig
import wearable.WearableMessenger

/**
 * The app's start: it starts each part of the app. The ad SDK tracks the current Activity, which
 * [AppStateHolder] hands on.
 */
class TemplateApplication : Application(), AppStateHolder.AppStateProvider {
    /**
     * This is the same instance MainActivity forwards activity results to.
     */
    val lifecycleManager = LifecycleManager()

    /** The podcast's ad manager and its episode downloads, made on first use with the default settings. */
    val podcastAdManager by lazy { PodcastAdPlaybackHandler(this, AdManagerSettings.Builder().build()) }

    override fun onCreate() {
        super.onCreate()
        // Added before any other service starts, so later steps can already log to it.
        Logger.addWriter(CrashlyticsLogger())
        AppStateHolder.getInstance().initializeApp(this)
        AdSdkCore.initialize(this)
        // Registered before any Activity exists, so the manager sees the first Activity's
        // creation.
        registerActivityLifecycleCallbacks(lifecycleManager)
        AppCore.init(this, PlayerBearerProvider, LoginRepoProvider)
        NetworkStateProvider.start(this)
        AppSettingsFetcher.settingsUrl = getString(R.string.app_settings_url)
        FeatureStarter.start()
        InAppReviewPrompt.init(this)
        // Each provider here gets init with the Application first, then its config built on the
        // shared lifecycleManager.
        InAppReviewPrompt.config = ReviewConfig(lifecycleManager)
        GoogleSignInProvider.init(this)
        GoogleSignInProvider.config = ProviderConfig(lifecycleManager)
        FacebookLoginProvider.init(this)
        FacebookLoginProvider.config = LoginConfig(lifecycleManager)
        AdMobProvider.init(this)
        AdMobProvider.config = AdMobConfig(lifecycleManager)
        // Called only after the config above is set.
        AdMobProvider.initialise()
        // AdManagerProvider gets only a config here; no init call is made for it.
        AdManagerProvider.config = AdManagerConfig(lifecycleManager)
        AdProviderAIM.init(this)
        // The player is taken only when the IP player provider is an ExoPlayerProvider; otherwise
        // it is null.
        AdProviderAIM.config = AimConfig(
            AdvertFeedConfig(getString(R.string.aim_advert_feed_url)),
            player = (PlayerBearerProvider.iPPlayerProvider as? ExoPlayerProvider)?.controller
        )
        WearableMessenger.init(this)
        // Launched on the main scope without waiting, so onCreate doesn't wait for the load to
        // finish.
        MainScope().launch { SyroFenManager.load(getString(R.string.zc_url)) }
    }

    /**
     * Null when the ad SDK holds no Activity or the reference it holds is empty.
     */
    override fun getCurrentActivity(): Activity? = AdSdkCore.currentActivity?.get()

    override fun getAppContext(): Context = applicationContext
}
