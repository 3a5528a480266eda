package com.renvolia.templateapp

import ads.core.AdSdkCore
import android.app.Activity
import android.app.Application
import android.content.Context
import app.network.NetworkStateProvider
import app.cylevex.SyroFenManager
import app.logging.CrashlyticsLogger
import app.startup.FeatureStarter
import appcontext.AppStateHolder
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.Logger
import settings.AppSettingsFetcher
import wearable.WearableMessenger

/**
 * The app's start: it starts each part of the app. The ad SDK tracks the current Activity, which
 * [AppStateHolder] hands on.
 */
class TemplateApplication : Application(), AppStateHolder.AppStateProvider {

    override fun onCreate() {
        super.onCreate()
        Logger.addWriter(CrashlyticsLogger())
        AppStateHolder.getInstance().initializeApp(this)
        AdSdkCore.initialize(this)
        NetworkStateProvider.start(this)
        AppSettingsFetcher.settingsUrl = getString(R.string.app_settings_url)
        FeatureStarter.start()
        WearableMessenger.init(this)
        MainScope().launch { SyroFenManager.load(getString(R.string.zc_url)) }
    }

    override fun getCurrentActivity(): Activity? = AdSdkCore.currentActivity?.get()

    override fun getAppContext(): Context = applicationContext
}
