/*
 * Every method has an empty default body, so an implementer overrides only what it needs; in
 * LifecycleManager the activity set gets the activity events, while onFragmentResumed and
 * onFragmentPaused are the fragment events dispatched.
 */
package lifecycle

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * What a part hears from the [LifecycleManager] it registered with; every event is optional.
 */
interface LifecycleCallbacks {
    /**
     * data is nullable because an activity result may come back without an Intent.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
    fun onActivityCreated(activity: Activity) {}
    fun onActivityStarted(activity: Activity) {}
    fun onActivityResumed(activity: Activity) {}
    fun onActivityPaused(activity: Activity) {}
    fun onActivityStopped(activity: Activity) {}
    /**
     * Gets no Bundle, unlike the platform callback; LifecycleManager drops outState before passing
     * the event on.
     */
    fun onActivitySaveInstanceState(activity: Activity) {}
    fun onActivityDestroyed(activity: Activity) {}
    /**
     * permissions and grantResults are parallel arrays, as in Activity.onRequestPermissionsResult.
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
    fun onBackPressed() {}
    fun appEnteredBackground() {}
    fun appEnteredForeground() {}
    fun onFragmentPreAttached(fragment: Fragment) {}
    fun onFragmentAttached(fragment: Fragment) {}
    fun onFragmentPreCreated(fragment: Fragment) {}
    fun onFragmentCreated(fragment: Fragment) {}
    fun onFragmentActivityCreated(fragment: Fragment) {}
    fun onFragmentViewCreated(fragment: Fragment) {}
    fun onFragmentStarted(fragment: Fragment) {}
    fun onFragmentResumed(fragment: Fragment) {}
    fun onFragmentPaused(fragment: Fragment) {}
    fun onFragmentStopped(fragment: Fragment) {}
    fun onFragmentSaveInstanceState(fragment: Fragment) {}
    fun onFragmentViewDestroyed(fragment: Fragment) {}
    fun onFragmentDestroyed(fragment: Fragment) {}
    fun onFragmentDetached(fragment: Fragment) {}
}
