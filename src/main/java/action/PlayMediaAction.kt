/*
 * Handles a media-play action by asking the listener to extend the ad. This happens only when the
 * params are PlayMediaFileParams with a positive duration; any other input reports ERROR.
 */
package action

import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.PlayMediaFileParams
import event.ActionInternalEvent
import java.lang.ref.WeakReference

class PlayMediaAction(override val actionTypeData: ActionTypeData) : Action {

    /**
     * Reports ERROR first, then logs the finish, so the listener always receives both.
     */
    private fun fail() {
        listener?.get()?.actionTrackEvent(this, ActionState.ERROR)
        listener?.get()?.logActionDidFinish(this)
    }
    /**
     * The listener is [WeakReference]
     */
    override var listener: WeakReference<ActionListener>? = null

    override fun start() {
        var handled = false
        with(actionTypeData.params) {
            if (this is PlayMediaFileParams) {
                // A zero or negative duration fails without extending the ad.
                if(mediaFileDuration <= 0) {
                    handled = true
                    fail()
                } else {
                    // Sends the EXTENDED tracking event before the EXTEND_AD internal event, then
                    // logs the finish.
                    listener?.get()?.actionTrackEvent(this@PlayMediaAction, ActionState.EXTENDED)
                    listener?.get()?.actionInternalEvent(this@PlayMediaAction, ActionInternalEvent.EXTEND_AD)
                    handled = true
                    listener?.get()?.logActionDidFinish(this@PlayMediaAction)
                }
            }
        }
        // Reached with handled still false only when the params are not PlayMediaFileParams.
        if (!handled) {
            fail()
        }
    }
}
