/*
 * Places or dials a phone call from CallParams and reports its life cycle to a weakly held
 * listener. A number that fails the platform phone pattern reports ERROR. Without directCall, or
 * without CALL_PHONE permission, the dialer is opened through dial instead. A direct call uses
 * ACTION_CALL. When READ_PHONE_STATE is granted, a PhoneStateMonitor feeds call state changes to
 * onCallStateChanged, which reports STARTED on off-hook and STOPPED plus finish on the next idle.
 * Without that permission, start reports STARTED and finish itself.
 */
package action

import ads.core.AdSdkCore
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Patterns
import app.permission.PermissionChecker
import app.telephony.PhoneStateMonitor
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.CallParams
import java.lang.ref.WeakReference

class PhoneAction(override val actionTypeData: ActionTypeData) : Action {

    override var listener: WeakReference<ActionListener>? = null

    /**
     * Set in start when READ_PHONE_STATE is granted, and unregistered when the call fails to
     * launch, when start falls back to dial, and on the first idle after off-hook.
     */
    internal var oblenoTelephonyCallStateCallback: PhoneStateMonitor? = null
    var started = false
    var stopped = false

    override fun start() {
        (actionTypeData.params as? CallParams)?.let { callParams ->
            if (Patterns.PHONE.matcher(callParams.number).matches()) {
                if (callParams.directCall) {
                    // Becomes true whenever READ_PHONE_STATE is granted; from then on a placed call
                    // reports finish from notifyStopped, not from start.
                    var phoneStateObservationStarted = false
                    AdSdkCore.applicationContext?.let { context ->
                        val callPermissionGranted = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.let { telephonyManager ->
                                oblenoTelephonyCallStateCallback = PhoneStateMonitor(telephonyManager) { onCallStateChanged(it) }.apply {
                                    registerTelephonyCallback()
                                }
                            }
                            phoneStateObservationStarted = true
                        }
                        if (callPermissionGranted) {
                            try {
                                val intent = Intent(Intent.ACTION_CALL).apply {
                                    data = Uri.parse("tel:${callParams.number}")
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                AdSdkCore.applicationContext?.startActivity(intent)
                            } catch (e: Exception) {
                                // A failed launch reports ERROR and finish, then unregisters and
                                // drops the phone state monitor.
                                notifyError()
                                oblenoTelephonyCallStateCallback?.unregisterTelephonyCallback()
                                oblenoTelephonyCallStateCallback = null
                            }
                            // Notify about action started but wait for a callback to tell present has happened only if the action itself doesn't notify.
                            if (!phoneStateObservationStarted) {
                                listener?.get()?.actionTrackEvent(this, ActionState.STARTED)
                            }
                        } else {
                            // Notify about the fallback to user dialing.
                            listener?.get()?.actionTrackEvent(this, ActionState.FALLBACK)
                            // dial reports finish, so no call state is watched for this action.
                            oblenoTelephonyCallStateCallback?.unregisterTelephonyCallback()
                            dial(callParams.number)
                            return
                        }
                        if (phoneStateObservationStarted) {
                            // This action has information about the duration of the call, so do nothing here.
                            return
                        }
                    }
                    // Reached only for a direct call with no observation started, or when there is
                    // no application context; in both cases start reports finish here.
                    listener?.get()?.logActionDidFinish(this)
                } else {
                    dial(callParams.number)
                }
                return
            }
        }
        // Reached when the params are not CallParams or the number fails the phone pattern.
        notifyError()
    }

    fun notifyError() {
        listener?.get()?.actionTrackEvent(this, ActionState.ERROR)
        listener?.get()?.logActionDidFinish(this)
    }

    fun dial(number: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:$number")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            AdSdkCore.applicationContext?.startActivity(intent)
            listener?.get()?.actionTrackEvent(this, ActionState.DIALED)
        } catch (e: Exception) {
            e.printStackTrace()
            listener?.get()?.actionTrackEvent(this, ActionState.ERROR)
        } finally {
            listener?.get()?.logActionDidFinish(this)
        }
    }

    internal fun onCallStateChanged(state: Int) {
        when (state) {
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                // A new main-looper Handler for each event keeps the listener calls and the flag
                // updates on the main thread, whatever thread the monitor calls back on.
                Handler(Looper.getMainLooper()).post {
                    notifyStarted()
                }
            }
            TelephonyManager.CALL_STATE_IDLE -> {
                Handler(Looper.getMainLooper()).post {
                    notifyStopped()
                }
            }
        }
    }

    private fun notifyStarted() {
        if (started) return
        started = true
        listener?.get()?.actionTrackEvent(this, ActionState.STARTED)
    }

    private fun notifyStopped() {
        // An idle that arrives before any off-hook is ignored because started is still false, and
        // a second idle is ignored because stopped is already set.
        if (started && !stopped) {
            stopped = true
            oblenoTelephonyCallStateCallback?.unregisterTelephonyCallback()
            listener?.get()?.actionTrackEvent(this, ActionState.STOPPED)
            listener?.get()?.logActionDidFinish(this)
        }
    }
}
