/*
 * Runs an in-app notification ad: start checks the params type, logs to the delegate and shows a
 * dialog on the current activity, wired to a button listener; stop dismisses it, logs and cleans
 * up. Each delegate call is skipped when no delegate is held.
 */
package app.inappnotification

import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.InAppNotificationParams
import com.obleno.interactivead.internal.model.MethodTypeData
import detection.BaseDetector
import ads.core.AdSdkCore
import utils.NumberUtils

/*
Interactive In App Notification Ad Detector class
 */
public class InAppNotificationDetector(
    methodTypeData: MethodTypeData
) : BaseDetector() {
    override val methodTypeData: MethodTypeData = methodTypeData
    /**
     * Converted to seconds by NumberUtils only when params are DetectorParams with a value set;
     * otherwise it stays null.
     */
    override var initialInactivityTime: Double? =
        (methodTypeData.params as? DetectorParams)?.initialInactivityTimeInMillis
            ?.let { NumberUtils.toSecondsTimestamp(it) }

    override var defaultExtendableTime: Double = 0.0

    public var notificationView: InAppNotificationDialog? = null

    /**
     * Built with this detector so button clicks reach the detector's delegate and
     * notificationView.
     */
    internal var inAppNotificationViewListener: InAppNotificationViewListener = NotificationButtonListener(this)

    override fun pause() {
        delegateReference?.get()?.logDidPause()
    }

    override fun resume() {
        delegateReference?.get()?.logDidResume()
    }

    /*
    Prepares the notification internals and calls delegate.
    If params are not correct it fails the process.
    */
    public override fun start() {
        // Fails before any start is logged when params are not InAppNotificationParams.
        val params = methodTypeData.params as? InAppNotificationParams ?: run {
            delegateReference?.get()?.didFail(this, Error("Wrong parameter type"))
            return
        }

        delegateReference?.get()?.logDidStart()

        AdSdkCore.currentActivity?.get()?.let {
            // A finishing activity shows nothing and reports no failure, because the return below
            // still runs.
            if (!it.isFinishing) {
                notificationView = InAppNotificationDialog(it, params)
                notificationView?.setListener(inAppNotificationViewListener)
                notificationView?.show()
            }
            return
        }

        delegateReference?.get()?.didFail(this, Error("No current activity"))
    }

    override fun stop() {
        notificationView?.dismiss()
        delegateReference?.get()?.logDidStop()
        cleanUp()
    }
}
