/*
 * Opens a pass file in whatever activity can view its URL and MIME type, and downloads an image
 * instead when no activity can. start reads DownloadPassParams and builds a browsable ACTION_VIEW
 * intent. If the intent resolves, the listener, cast to AdActionTracker, decides through
 * shouldOverrideCouponPresenting whether to skip showing it, and PRESENTED is reported either way.
 * If nothing resolves but a fallbackImageUrl exists, startImageFallback hands a
 * DownloadImageAction the same listener, notifications and tracking events. The finally block
 * reports finish on every exit from start, including the early return.
 */
package action

import ads.core.AdSdkCore
import android.content.Intent
import androidx.core.net.toUri
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.DownloadImageParams
import com.obleno.interactivead.internal.model.DownloadPassParams
import tracking.AdActionTracker
import types.ActionType
import java.lang.ref.WeakReference

class DownloadPassAction(override val actionTypeData: ActionTypeData) : Action {

    override var listener: WeakReference<ActionListener>? = null

    override fun start() {
        val params = (actionTypeData.params as? DownloadPassParams)
        try {
            AdSdkCore.applicationContext?.let { context ->
                params?.let {
                    val intent = Intent()
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // Both the URL and the MIME type are required; if either is null, ERROR is
                    // reported and start returns, and the finally block still reports finish.
                    if (it.passFileUrl != null && it.passMimeType != null) {
                        intent.setDataAndType(it.passFileUrl.toUri(), it.passMimeType)
                    } else {
                        notifyError()
                        return
                    }
                    val activityPresentBlock = { context.startActivity(intent) }
                    if (intent.resolveActivity(context.packageManager) != null) {
                        val previewUrl = it.passFileUrl.toUri()
                        listener?.get()?.let { listener ->
                            if (!(listener as AdActionTracker).shouldOverrideCouponPresenting(previewUrl)) {
                                activityPresentBlock()
                            }
                        } ?: run {
                            // Present the activity to handle the URI if no listener exists
                            activityPresentBlock()
                        }
                        listener?.get()?.actionTrackEvent(this, ActionState.PRESENTED)
                    } else {
                        it.fallbackImageUrl?.let {
                            listener?.get()?.actionTrackEvent(this, ActionState.FALLBACK)
                            startImageFallback(params)
                        } ?: run{
                            notifyError()
                        }
                    }
                } ?: run {
                    notifyError()
                }
            } ?: run {
                notifyError()
            }
        } finally {
            listener?.get()?.logActionDidFinish(this)
        }
    }

    fun startImageFallback(params: DownloadPassParams) {
        // The non-null assertion relies on start calling this only after it has checked that
        // fallbackImageUrl is non-null.
        val fallbackParams = DownloadImageParams(imageUrl = params.fallbackImageUrl!!)
        val actionTypeFallbackData = ActionTypeData(actionType = ActionType.DOWNLOAD_IMAGE_FILE, params = fallbackParams, notifications = actionTypeData.notifications, trackingEvents = actionTypeData.trackingEvents)
        val fallbackAction = DownloadImageAction(actionTypeFallbackData)
        fallbackAction.listener = listener
        fallbackAction.start()
    }

    /**
     * Unlike the other actions, this reports only ERROR; finish comes from the finally block in
     * start.
     */
    fun notifyError() {
        listener?.get()?.actionTrackEvent(this, ActionState.ERROR)
    }



}
