/*
 * Fans the platform's activity events out to registered LifecycleCallbacks, recording each as the
 * latest state, and hooks a fragment listener into every FragmentActivity created. The current
 * activity comes from AdSdkCore, not from these events. onActivityResult is no platform callback;
 * the hosting activity must call it itself.
 */
package lifecycle

import ads.core.AdSdkCore
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Knows the current activity and hands the activity's results on to the registered callbacks.
 * Registered with the Application, it also hands on the activities' lifecycle events, keeping the
 * last one as [currentActivityLifecycleState], and their fragments' pause and resume.
 */
class LifecycleManager : Application.ActivityLifecycleCallbacks {
    /**
     * Read anew each time from AdSdkCore's weak reference, so it turns null once that reference is
     * unset or its activity collected.
     */
    val currentActivity: Activity? get() = AdSdkCore.currentActivity?.get()
    /**
     * Copy-on-write sets let a callback add or remove itself during dispatch without a
     * ConcurrentModificationException; adding one twice keeps a single entry.
     */
    private val activityCallbacks = CopyOnWriteArraySet<LifecycleCallbacks>()
    private val fragmentCallbacks = CopyOnWriteArraySet<LifecycleCallbacks>()

    var currentActivityLifecycleState: ActivityLifecycleState? = null
        private set

    /** The fragment resumed last. */
    var currentFragment: Fragment? = null
        private set

    /**
     * currentFragment stays set after that fragment pauses or is destroyed, until another fragment
     * resumes.
     */
    private val fragmentLifecycle = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentResumed(fragmentManager: FragmentManager, fragment: Fragment) {
            currentFragment = fragment
            fragmentCallbacks.forEach { it.onFragmentResumed(fragment) }
        }

        override fun onFragmentPaused(fragmentManager: FragmentManager, fragment: Fragment) = fragmentCallbacks.forEach { it.onFragmentPaused(fragment) }
    }

    fun addActivityLifeCycleCallback(callback: LifecycleCallbacks) { activityCallbacks.add(callback) }
    fun removeActivityLifeCycleCallback(callback: LifecycleCallbacks) { activityCallbacks.remove(callback) }
    fun addFragmentLifeCycleCallback(callback: LifecycleCallbacks) { fragmentCallbacks.add(callback) }
    fun removeFragmentLifeCycleCallback(callback: LifecycleCallbacks) { fragmentCallbacks.remove(callback) }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        activityCallbacks.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }

    /**
     * The state is set before the callbacks run, so a callback reading
     * currentActivityLifecycleState sees the event it is handling.
     */
    private fun dispatch(state: ActivityLifecycleState, event: (LifecycleCallbacks) -> Unit) {
        currentActivityLifecycleState = state
        activityCallbacks.forEach(event)
    }

    /**
     * recursive true also reports nested child fragments; an activity that is not a
     * FragmentActivity gets no fragment tracking.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        (activity as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(fragmentLifecycle, true)
        dispatch(ActivityLifecycleState.ON_CREATE) { it.onActivityCreated(activity) }
    }

    override fun onActivityStarted(activity: Activity) = dispatch(ActivityLifecycleState.ON_START) { it.onActivityStarted(activity) }
    override fun onActivityResumed(activity: Activity) = dispatch(ActivityLifecycleState.ON_RESUME) { it.onActivityResumed(activity) }
    override fun onActivityPaused(activity: Activity) = dispatch(ActivityLifecycleState.ON_PAUSE) { it.onActivityPaused(activity) }
    /**
     * The state follows whichever activity sent the last event: opening B from A runs A paused, B
     * created, started, resumed, then A stopped, leaving ON_STOP while B is in front.
     */
    override fun onActivityStopped(activity: Activity) = dispatch(ActivityLifecycleState.ON_STOP) { it.onActivityStopped(activity) }
    override fun onActivityDestroyed(activity: Activity) = dispatch(ActivityLifecycleState.ON_DESTROY) { it.onActivityDestroyed(activity) }
    /**
     * Leaves the state unchanged.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
        activityCallbacks.forEach { it.onActivitySaveInstanceState(activity) }
}
