package app.ui.color

import android.graphics.Color
import android.view.View
import android.widget.TextView

/** Colours of the config ("#RRGGBB" or "#AARRGGBB" strings) on views; a view keeps its colour when none is given. */
object ColorBindingAdapter {
    @JvmStatic
    fun toColor(color: String?): Int? = color?.let { Color.parseColor(it) }

    @JvmStatic
    fun setBackgroundColor(view: View, color: String?) {
        toColor(color)?.let { view.setBackgroundColor(it) }
    }

    @JvmStatic
    fun setTextColor(view: TextView, color: String?) {
        toColor(color)?.let { view.setTextColor(it) }
    }
}
