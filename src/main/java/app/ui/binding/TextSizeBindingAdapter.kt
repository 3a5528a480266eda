package app.ui.binding

import android.util.TypedValue
import android.widget.TextView

object TextSizeBindingAdapter {
    /** A text size of the config in sp; with none the view keeps its size. */
    @JvmStatic
    fun setTextSizeSP(view: TextView, size: Float?) {
        size?.let { view.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
    }
}
