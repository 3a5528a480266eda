package app.inappnotification

import com.obleno.interactivead.internal.model.InAppNotificationParams
import detection.BaseDetector

/*
Button click listener for Interactive In App Notification AD
Added listener and calls correct delegate functions according to the button pressed.
*/

public class NotificationButtonListener(
    private val detector: InAppNotificationDetector
) : InAppNotificationViewListener {

    override fun onButtonClick(buttonIndex: Int) {
        // Params of another type count as no vibration rather than an error.
        val inAppNotificationParams = detector.methodTypeData.params as? InAppNotificationParams

        if (inAppNotificationParams?.vibrate == true) {
            BaseDetector.vibrateOnce()
        }

        // The delegate is held weakly. If it is gone, the click goes unreported, but the dialog is
        // still dismissed.
        detector.delegateReference?.get()?.didDetect(detector, buttonIndex)

        detector.notificationView?.dismiss()
    }

    override fun onDismissButtonClick() {
        val inAppNotificationParams = detector.methodTypeData.params as? InAppNotificationParams

        if (inAppNotificationParams?.vibrate == true) {
            BaseDetector.vibrateOnce()
        }

        // The close button is reported as a stop, not a detection.
        detector.delegateReference?.get()?.logDidStop()

        detector.notificationView?.dismiss()
    }
}
