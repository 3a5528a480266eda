/*
 * Points AdSdkCore.currentActivity, weakly held, at the activity most recently created or resumed.
 * It clears the reference when that same activity is destroyed.
 */
package app.lifecycle

import ads.core.AdSdkCore
import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** Keeps the created or resumed Activity as AdSdkCore.currentActivity until it is destroyed. */
class ActivityTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        AdSdkCore.currentActivity = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        AdSdkCore.currentActivity = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The identity check matters when an older activity is destroyed after a newer one became
        // current, because the newer reference is then left in place.
        if (AdSdkCore.currentActivity?.get() === activity) AdSdkCore.currentActivity = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
