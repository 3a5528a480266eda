/*
 * Sets a TextView's text from a nullable string through a static call.
 */
package app.ui.text

import android.widget.TextView

object TextBindingAdapter {
    @JvmStatic
    fun setText(view: TextView, text: String?) {
        view.text = text
    }
}
