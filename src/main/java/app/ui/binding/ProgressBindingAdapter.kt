/*
 * Passes a percent progress value from the binding straight to the progress panel.
 */
package app.ui.binding

import com.renvolia.framework.mvvvm.view.AIMHorizontalProgressPanel

object ProgressBindingAdapter {
    /** [progress] in percent. */
    @JvmStatic
    fun setProgress(view: AIMHorizontalProgressPanel, progress: Int) {
        view.progress = progress
    }
}
