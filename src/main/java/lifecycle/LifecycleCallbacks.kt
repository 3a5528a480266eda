package lifecycle

import android.app.Activity
import android.content.Intent

/**
 * What a part hears from the [LifecycleManager] it registered with; every event is optional.
 */
interface LifecycleCallbacks {
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
}
