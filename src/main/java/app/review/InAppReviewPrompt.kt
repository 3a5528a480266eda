/*
 * Shows the Play in-app review prompt, with settings coming from ReviewConfig. init keeps a weak
 * reference to the context and creates the ReviewManager. promptNow reports false through
 * onComplete if the manager, the configured lifecycle manager or its current activity is missing.
 * Otherwise it records the attempt in the given preferences and requests a review flow. A
 * successful request with review info launches the flow in that activity. onComplete gets false
 * for a failed request or missing info, and true once the launch task completes.
 */
package app.review

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.gms.tasks.Task
import lifecycle.LifecycleCallbacks
import logging.Logger
import prompt.PromptBase
import java.lang.ref.WeakReference

object InAppReviewPrompt : PromptBase<ReviewConfig>(), LifecycleCallbacks {
    lateinit var context: WeakReference<Context>
    override var config: ReviewConfig = ReviewConfig.defaultConfig
    private var reviewManager: ReviewManager? = null

    fun init(context: Context) {
        this.context = WeakReference(context)

        reviewManager = ReviewManagerFactory.create(context)
    }

    override fun promptNow(prefs: SharedPreferences, onComplete: (Boolean) -> Unit) {
        val reviewManager = reviewManager
        val lifecycleManager = config.lifecycleManager

        if (reviewManager == null) {
            Logger.e(this, "Review manager cannot be null")
            onComplete(false)
            return
        }

        if (lifecycleManager == null) {
            Logger.w(this, "Lifecycle Manager is null")
            onComplete(false)
            return
        }

        // A missing activity ends the prompt here, reporting false, before any preference is
        // written.
        val currentActivity = lifecycleManager.currentActivity ?: return onComplete(false)

        // These preferences are written before the review is requested, so the attempt is recorded
        // even if the request or launch later fails.
        prefs.edit().apply {
            putLong("app_rate_last_attempted", System.currentTimeMillis())
            putBoolean("app_rate_remind_me_later", true)
            remove("app_rate_dont_show_again")
            apply()
        }

        reviewManager.requestReviewFlow().addOnCompleteListener { request ->
            onReviewFlowRequested(reviewManager, currentActivity, onComplete, request)
        }
    }

    private fun onReviewFlowRequested(
        reviewManager: ReviewManager,
        activity: Activity,
        onComplete: (Boolean) -> Unit,
        request: Task<*>
    ) {
        if (request.isSuccessful) {
            // A successful request can still carry no ReviewInfo. In that case the prompt reports
            // false instead of launching.
            val reviewInfo = request.result as ReviewInfo? ?: run {
                Logger.i(this, "Review not available, try again another time")
                onComplete(false)
                return
            }

            reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener {
                onReviewFlowFinished(onComplete, it)
            }
        } else {
            // Substitutes a generic exception when the task has none, so the warning always has
            // one to log.
            val exception = request.exception ?: Exception("Unknown exception")
            Logger.w(this, exception,"Could not launch review flow")
            onComplete(false)
        }
    }

    /**
     * Reports true whatever the outcome of the finished launch task.
     */
    private fun onReviewFlowFinished(onComplete: (Boolean) -> Unit, finishedEvent: Task<*>) {
        onComplete(true)
    }

    override fun clearDown() {
        // Nothing to clear.
    }
}
