/*
 * Builds a dialog from a vertical layout: a close button first, then the title and message when
 * given, then one button per label. Every click goes to the listener set through setListener.
 */
package app.inappnotification

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.obleno.interactivead.internal.model.InAppNotificationParams

/** A dialog over the activity with the notification's title, text, answer buttons and a close button. */
class InAppNotificationDialog(activity: Activity, params: InAppNotificationParams) : Dialog(activity) {
    /**
     * Stays null until setListener runs, and the safe calls drop clicks made before that.
     */
    private var listener: InAppNotificationViewListener? = null

    init {
        val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        content.addView(Button(activity).apply {
            text = "✕"
            setOnClickListener { listener?.onDismissButtonClick() }
        })
        params.title?.let { content.addView(TextView(activity).apply { text = it }) }
        params.message?.let { content.addView(TextView(activity).apply { text = it }) }
        // The index sent to onButtonClick is the label's position in params.buttons, so the first
        // label reports 0.
        params.buttons.forEachIndexed { index, label ->
            content.addView(Button(activity).apply {
                text = label
                setOnClickListener { listener?.onButtonClick(index) }
            })
        }
        setContentView(content)
        // Back presses and outside touches do not close it, and the close button only reports to
        // the listener; it never dismisses the dialog itself.
        setCancelable(false)
    }

    fun setListener(listener: InAppNotificationViewListener) {
        this.listener = listener
    }
}
