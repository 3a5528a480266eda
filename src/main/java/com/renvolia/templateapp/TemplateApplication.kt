package com.renvolia.templateapp

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.logging.CrashlyticsLogger
import appcontext.AppStateHolder
import logging.Logger

/**
 * The app's start: it tracks the current Activity and starts each part of the app.
 */
class TemplateApplication : Application(), AppStateHolder.AppStateProvider {
    private var currentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        Logger.addWriter(CrashlyticsLogger())
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity === activity) currentActivity = null
            }
        })
        AppStateHolder.getInstance().initializeApp(this)
    }

    override fun getCurrentActivity(): Activity? = currentActivity

    override fun getAppContext(): Context = applicationContext
}
