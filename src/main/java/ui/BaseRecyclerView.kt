package ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView whose adapter and rows let go of what they hold: a recycled row, and all rows at [cleanUp]. */
open class BaseRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    /** Cleans up the adapter and removes it, which recycles its rows. */
    open fun cleanUp() {
        (adapter as? Adapter<*>)?.cleanUp()
        adapter = null
    }

    abstract class Adapter<VH : ViewHolder<*>> : RecyclerView.Adapter<VH>() {
        abstract fun cleanUp()

        override fun onViewRecycled(holder: VH) {
            holder.cleanUp()
        }
    }

    /** A row bound to a view model of type [VM]. */
    abstract class ViewHolder<VM>(view: View) : RecyclerView.ViewHolder(view) {
        protected var boundViewModel: VM? = null
            private set

        open fun setViewModel(vm: VM) {
            boundViewModel = vm
        }

        open fun cleanUp() {
            boundViewModel = null
        }
    }
}
