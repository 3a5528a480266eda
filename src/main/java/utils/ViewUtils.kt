package utils

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Outline
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider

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

    /**
     * Clips [view] to a rectangle with rounded corners of [radiusDp] (8dp when not given) when [rounded] is true; with
     * [topOnly] or [bottomOnly] only those two corners are rounded.
     */
    @JvmStatic
    fun setRoundedCorners(view: View, rounded: Boolean?, radiusDp: Float?, topOnly: Boolean?, bottomOnly: Boolean?) {
        if (rounded != true) return
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp ?: 8f, view.resources.displayMetrics)
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                val top = if (bottomOnly == true) -radius.toInt() else 0
                val bottom = v.height + if (topOnly == true) radius.toInt() else 0
                outline.setRoundRect(0, top, v.width, bottom, radius)
            }
        }
        view.clipToOutline = true
    }
}
