/*
 * Registers itself in PermissionRegistry while it is alive, so permission actions can request
 * through it. It forwards every permission result to the listeners in listenerList.
 */
package com.obleno.interactivead.internal.action

import action.PermissionRegistry
import action.RequestResultListener
import android.app.Activity
import android.os.Bundle
import java.lang.ref.WeakReference

/** The invisible activity that permission actions ask their permissions through. */
class PermissionActivity : Activity() {
    /**
     * Holds listeners weakly, so a collected listener is skipped. A null list means no results are
     * forwarded.
     */
    var listenerList: MutableList<WeakReference<RequestResultListener>>? = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionRegistry.permissionActivity = this
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Iterates over a copy, so a listener may add or remove entries during its callback.
        listenerList?.toList()?.forEach { it.get()?.onRequestResult(requestCode, permissions, grantResults) }
    }

    override fun onDestroy() {
        // Clears the registry only while it still points to this instance, so a newer instance
        // stays registered.
        if (PermissionRegistry.permissionActivity === this) PermissionRegistry.permissionActivity = null
        super.onDestroy()
    }
}
