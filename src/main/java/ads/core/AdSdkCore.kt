/*
 * Holds the ad SDK's process-wide state in one singleton. initialize keeps the application
 * context, registers activity lifecycle callbacks and a process lifecycle observer, creates the
 * analytics logger and registers the companion, video and interactive modules with
 * ModuleEventBroadcaster. cleanup undoes those steps. While registered, ProcessLifecycleObserver
 * keeps isInForeground current, passes each change to the registered ProcessStateListeners and
 * copies it into AdRuntime. Call initialize before the name and version getters, which return an
 * empty string until then and again after cleanup.
 */
package ads.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.analytics.AnalyticsLogger
import app.lifecycle.ActivityTracker
import app.util.AdRuntime
import analytics.DefaultAnalyticsLogger
import companion.CompanionAdOptions
import logging.LogLevel
import logging.Logger
import media.util.getPackageInfoCompat
import companiondisplay.CompanionDisplayManager
import adbreak.AdBreakManager
import ads.module.ModuleEventBroadcaster
import com.obleno.cylalix.plugin.CylalixPlugin
import com.obleno.interactivead.internal.tracking.InteractiveAdModule
import video.VideoViewRegistry
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Global state of the ad SDK.
 *
 * See [AdSdkCore.initialize] for more details.
 */
object AdSdkCore {

    var applicationContext: Context? = null

    var integratorContext: AdPlaybackState? = null

    /**
     * Registered with the Application in initialize and unregistered in cleanup; it is only
     * registered when the kept context is an Application.
     */
    private val activityLifecycleCallbacks = ActivityTracker()

    /**
     * Held through a WeakReference, so this object does not keep the activity alive.
     */
    var currentActivity: WeakReference<Activity>? = null

    internal val appLifecycleObserver: DefaultLifecycleObserver = ProcessLifecycleObserver()
    var analytics: AnalyticsLogger? = null
    var xpaid: String? = null

    /**
     * Starts true and is overwritten by setAdCompanionOptions.
     */
    internal var optimizeCompanionDisplay = true

    /**
     * Indicates whether the app is in the foreground or background.
     */
    var isInForeground = false

    /**
     * A copy-on-write list, so the observer's loops run over a snapshot and listeners can be added
     * or removed during a callback.
     */
    internal var listenerList = CopyOnWriteArrayList<ProcessStateListener>()

    fun addListener(listener: ProcessStateListener) {
        // addIfAbsent ignores a listener that is already present, so each listener gets one call
        // per state change.
        listenerList.addIfAbsent(listener)
    }

    internal class ProcessLifecycleObserver : DefaultLifecycleObserver {
        /**
         * Sets the flag before notifying listeners, so a listener that reads isInForeground sees
         * true. AdRuntime is updated only after every listener has run.
         */
        override fun onStart(owner: LifecycleOwner) {
            Logger.log(LogLevel.DEBUG, "AdSDK lifecycle", "Foreground")
            isInForeground = true
            for (processListener in listenerList) {
                processListener.onUpdateProcessState(isInForeground)
            }
            AdRuntime.setIsInForeground(true)
        }

        /**
         * Here AdRuntime is told about the background state before the listeners run, the reverse
         * of the order in onStart.
         */
        override fun onStop(owner: LifecycleOwner) {
            Logger.log(LogLevel.DEBUG, "AdSDK lifecycle", "Background")
            isInForeground = false
            AdRuntime.setIsInForeground(false)
            for (processListener in listenerList) {
                processListener.onUpdateProcessState(isInForeground)
            }
        }
    }


    fun removeListener(listener: ProcessStateListener) {
        listenerList.remove(listener)
    }

    /**
     * Clears the modules and the broadcaster first, then analytics, then detaches the lifecycle
     * hooks and the contexts.
     */
    fun cleanup() {
        VideoViewRegistry.cleanup()

        CompanionDisplayManager.cleanup()

        AdBreakManager.cleanup()
        ModuleEventBroadcaster.removeAll()

        analytics = null
        AdRuntime.analytics = null
        xpaid = null

        (applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(
            activityLifecycleCallbacks
        )

        ProcessLifecycleOwner.get().lifecycle.removeObserver(appLifecycleObserver)
        // Nulled only after the unregister call above, because that call reads applicationContext.
        // If it were nulled first, the safe cast would yield null and the callbacks would stay
        // registered.
        applicationContext = null
        AdRuntime.mainContext = null
    }

    /**
     * Gets the name of this application.
     *
     * @return The name of this application as a string.
     */
    fun getApplicationName(): String {
        val context = applicationContext
        if (context == null) {
            return ""
        }

        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // A labelRes of 0 means the label has no string resource, so the plain label text is used.
        // Otherwise the resource is resolved through the context.
        return if (stringId == 0) {
            applicationInfo.nonLocalizedLabel.toString()
        } else {
            context.getString(stringId)
        }
    }

    /**
     * Gets the version name of this application.
     *
     * @return A string containing the application version.
     */
    fun getApplicationVersion(): String {
        val context = applicationContext
        if (context == null) {
            return ""
        }
        var appVersion = ""

        // A NameNotFoundException is caught and printed, so the method then returns the empty
        // string set above.
        try {
            val packageManager = context.packageManager
            val packageName = context.packageName

            val packageInfo = packageManager.getPackageInfoCompat(packageName, 0)
            appVersion = packageInfo.versionName

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return appVersion
    }

    /**
     * Keeps the application context of [context] and starts tracking the activity and
     * process lifecycle.
     *
     * @param context Any context; its application context is kept.
     */
    fun initialize(context: Context) {
        // Only the application context is kept here, but AdRuntime.mainContext receives the
        // context exactly as passed in.
        applicationContext = context.applicationContext
        AdRuntime.mainContext = context

        (applicationContext as? Application)?.registerActivityLifecycleCallbacks(
            activityLifecycleCallbacks
        )
        // When the process lifecycle is already started, adding the observer dispatches onStart at
        // once. The flag can therefore already be true when it is pushed on the next line.
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)

        AdRuntime.setIsInForeground(isInForeground)

        analytics = DefaultAnalyticsLogger()
        // AdRuntime shares the same logger instance, and cleanup clears both references.
        AdRuntime.analytics = analytics

        // The broadcaster is initialized before the three modules are added to it.
        ModuleEventBroadcaster.initialize()
        ModuleEventBroadcaster.add(CompanionDisplayManager)
        ModuleEventBroadcaster.add(VideoViewRegistry)
        ModuleEventBroadcaster.add(InteractiveAdModule)
        CylalixPlugin.initialize(context)
    }

    /**
     * Sets the [CompanionAdOptions] used by [CompanionDisplayManager].
     */
    fun setAdCompanionOptions(adCompanionOptions: CompanionAdOptions) {
        CompanionDisplayManager.settings.companionOptions = adCompanionOptions
        // Copies the options' flag into this object as well, keeping the two values in step.
        optimizeCompanionDisplay = adCompanionOptions.optimizeCompanionDisplay
    }

    /**
     * Notified when the app moves between foreground and background; register with [addListener].
     */
    fun interface ProcessStateListener {
        /**
         * Called with true from the observer's onStart and false from its onStop.
         */
        fun onUpdateProcessState(isInForeground: Boolean)
    }
}
