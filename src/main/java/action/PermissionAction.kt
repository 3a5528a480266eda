package action

import ads.core.AdSdkCore
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.obleno.interactivead.internal.action.PermissionActivity
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.PermissionParams
import app.permission.PermissionChecker
import java.lang.ref.WeakReference

class PermissionAction(override val actionTypeData: ActionTypeData) : Action, PermissionCallback,
    RequestResultListener {

    /**
     * The listener is [WeakReference]
     */
    override var listener: WeakReference<ActionListener>? = null
    private val requestCode: Int
    private val pendingPermissions = ArrayList<String>()

    init {
        // Each action takes the next value of the shared counter. Codes stay unique until
        // unregister resets the counter to 0.
        requestCode = PermissionRegistry.count++
    }


    override fun start() {

        actionTypeData.params.let { params ->
            if (params is PermissionParams) {
                AdSdkCore.applicationContext?.let { context ->
                    // fill the permissions list
                    params.list?.forEach {
                        // Unknown names map to null and are skipped. Only permissions still denied
                        // are queued.
                        when (val manifestPermission = toManifestPermission(it)) {
                            null -> Unit
                            else ->
                                if (PermissionChecker.checkSelfPermission(
                                        context,
                                        manifestPermission
                                    ) == PackageManager.PERMISSION_DENIED
                                ) {
                                    pendingPermissions.add(manifestPermission)
                                }
                        }
                    }
                    // if there are no permissions left to ask this action finishes; it is marked
                    // failed only when it named no known permission.
                    if (pendingPermissions.isEmpty()) {
                        if (params.list.orEmpty().all { toManifestPermission(it) == null }) {
                            listener?.get()?.actionTrackEvent(this, ActionState.ERROR)
                        }
                        listener?.get()?.logActionDidFinish(this)
                        return
                    }
                    // if the permission activity already exists, request the permissions right away
                    permissionActivity?.let {
                        if (!it.isFinishing) {
                            // A live activity can take the request at once, so this action is
                            // never put in the registry map.
                            onActivityCreated()
                            return
                        }
                    }
                    // if the permission activity does not exist and it is not being created
                    if (!PermissionRegistry.activityIsCreating) {
                        // Only the first waiting action launches the activity. The rest just
                        // register, and the registry's permissionActivity setter calls
                        // onActivityCreated for all of them.
                        PermissionRegistry.permissionActivityListenerMap[requestCode] = this
                        PermissionRegistry.activityIsCreating = true
                        context.startActivity(
                            Intent(context, PermissionActivity::class.java).apply {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            })
                    } else {
                        PermissionRegistry.permissionActivityListenerMap[requestCode] = this
                    }
                    return
                }
            }
        }
        // Reached when the params are not PermissionParams or there is no application context.
        listener?.get()?.actionTrackEvent(this, ActionState.ERROR)
    }


    fun unregister() {
        PermissionRegistry.permissionActivityListenerMap.remove(requestCode)
        PermissionRegistry.permissionActivity?.listenerList?.removeAll { it.get() == this }

        // The last action out finishes the shared activity and resets the registry, so request
        // codes restart at 0.
        if (PermissionRegistry.permissionActivityListenerMap.isEmpty()) {
            // if there is no more actions waiting for the PermissionActivity close it
            // and clean the PermissionRegistry
            PermissionRegistry.activityIsCreating = false
            PermissionRegistry.count = 0
            PermissionRegistry.permissionActivity?.finish()
        }
    }


    override fun onActivityCreated() {
        val activity = permissionActivity ?: return
        // The activity holds only a weak reference. It forwards results through this list.
        activity.listenerList?.add(WeakReference(this))
        // filter for remaining permissions, maybe already granted due to another [PermissionAction]
        // checking status again
        val remainingPermissions = pendingPermissions.filter {
            PermissionChecker.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        // if all permissions requested by this [PermissionAction] are already granted log finish.
        if (remainingPermissions.isEmpty()) {
            listener?.get()?.logActionDidFinish(this)
            unregister()
            return
        }

        // check if there is any permission to be sent to settings
        val askedBefore = activity.getSharedPreferences(ASKED_PREFERENCES, Context.MODE_PRIVATE)
        for (permission in remainingPermissions) {
            // send to settings only if asked before and shouldShowRequestPermissionRationale() == false,
            // which it also is for a permission never asked
            if (askedBefore.getBoolean(permission, false) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                listener?.get()?.actionTrackEvent(this, ActionState.SEND_TO_SETTINGS)
                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${AdSdkCore.applicationContext?.packageName}")
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                AdSdkCore.applicationContext?.startActivity(intent)
                listener?.get()?.logActionDidFinish(this)
                unregister()
                return
            }
        }

        askedBefore.edit().apply { remainingPermissions.forEach { putBoolean(it, true) } }.apply()
        ActivityCompat.requestPermissions(
            activity, remainingPermissions.toTypedArray(), requestCode
        )
    }

    /**
     * this callback is triggered when the result comes.
     */
    override fun onRequestResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // we are sure it is from our request
        if (requestCode == this.requestCode) {
            // permissions and grantResults are read in parallel by index. Result codes other than
            // granted or denied are not tracked.
            for (i in permissions.indices) {
                val params = hashMapOf<String, String>().apply {
                    put("aw_0_awz.permission", permissions[i])
                }
                when (grantResults[i]) {
                    PackageManager.PERMISSION_GRANTED -> listener?.get()?.actionTrackEvent(this, ActionState.GRANTED, params)
                    PackageManager.PERMISSION_DENIED -> listener?.get()?.actionTrackEvent(this, ActionState.DENIED, params)
                }
            }
            // this listener finish the action so log it
            listener?.get()?.logActionDidFinish(this)
            // unregister
            unregister()
        }

    }

    companion object {
        private const val ASKED_PREFERENCES = "interactive_ad_asked_permissions"

        fun toManifestPermission(permission: String): String? {
            return when (permission) {
                "storage"           -> Manifest.permission.WRITE_EXTERNAL_STORAGE
                "camera"            -> Manifest.permission.CAMERA
                "location"          -> Manifest.permission.ACCESS_COARSE_LOCATION
                "location_advanced" -> Manifest.permission.ACCESS_FINE_LOCATION
                "microphone"        -> Manifest.permission.RECORD_AUDIO
                "phone"             -> Manifest.permission.CALL_PHONE
                "contacts"          -> Manifest.permission.WRITE_CONTACTS
                "calendar"          -> Manifest.permission.WRITE_CALENDAR
                "phone_state"       -> Manifest.permission.READ_PHONE_STATE
                else                -> null
            }
        }
        /**
         * This is the single activity shared by all actions through the registry.
         */
        private val permissionActivity: PermissionActivity?
            get() = PermissionRegistry.permissionActivity
    }
}
