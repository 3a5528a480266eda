package action

import com.obleno.interactivead.internal.action.PermissionActivity
import java.util.concurrent.ConcurrentHashMap

/**
 * The PermissionActivity might not be started when a PermissionAction is started, so it is launched
 * in background and the action callbacks are registered in this Registry. Each action has a unique id,
 * stored in its requestCode, so all the started actions can be tracked down using that id.
 */
object PermissionRegistry {

    /**
     * Source of request codes. It is reset to 0 when the listener map empties.
     */
    var count: Int = 0
    internal var permissionActivityListenerMap = ConcurrentHashMap<Int, PermissionCallback>()

    internal var permissionActivity: PermissionActivity? = null
        set(value) {
            field = value
            // here we try to launch all pending actions inside the permission registry
            activityIsCreating = false
            permissionActivityListenerMap.values.forEach { callback ->
                callback.onActivityCreated()
            }
        }
    /**
     * Keeps the activity from being launched more than once.
     */
    internal var activityIsCreating = false
}
