package com.renvolia.templateapp

import ads.core.AdSdkCore
import android.app.Activity
import android.app.Application
import android.content.Context
import appcontext.AppStateHolder

/**
 * The app's start: it starts each part of the app. The ad SDK tracks the current Activity, which
 * [AppStateHolder] hands on.
 */
class TemplateApplication : Application(), AppStateHolder.AppStateProvider {

    override fun onCreate() {
        super.onCreate()
        AppStateHolder.getInstance().initializeApp(this)
        AdSdkCore.initialize(this)
    }

    override fun getCurrentActivity(): Activity? = AdSdkCore.currentActivity?.get()

    override fun getAppContext(): Context = applicationContext
}
