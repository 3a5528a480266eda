package app.ui.binding

import android.graphics.PorterDuff
import android.widget.ImageView
import app.ui.color.ColorBindingAdapter

/** Tints an image view's icon with a colour of the config; with none the icon keeps its own colours. */
object IconColorBindingAdapter {
    @JvmStatic
    fun setImageIconColor(view: ImageView, color: String?) {
        val tint = ColorBindingAdapter.toColor(color)
        if (tint != null) view.setColorFilter(tint, PorterDuff.Mode.SRC_IN) else view.clearColorFilter()
    }
}
