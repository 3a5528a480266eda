package lifecycle

import ads.core.AdSdkCore
import android.app.Activity
import android.content.Intent
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Knows the current activity and hands the activity's results on to the registered callbacks.
 */
class LifecycleManager {
    val currentActivity: Activity? get() = AdSdkCore.currentActivity?.get()
    private val activityCallbacks = CopyOnWriteArraySet<LifecycleCallbacks>()

    fun addActivityLifeCycleCallback(callback: LifecycleCallbacks) { activityCallbacks.add(callback) }
    fun removeActivityLifeCycleCallback(callback: LifecycleCallbacks) { activityCallbacks.remove(callback) }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        activityCallbacks.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
}
