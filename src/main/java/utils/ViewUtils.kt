package utils

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

object ViewUtils {
    /** The Activity a view's context is, or wraps; null when there is none. */
    fun getActivity(view: View): Activity? {
        var context = view.context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }
}
