/*
 * Sets up a horizontal search row on a SearchItemRecyclerView. It picks a grid or linear layout
 * from the station's first feature, snaps items to the start edge and installs a SearchAdapter. It
 * also scrolls back to the start when items arrive at the front, and ties cleanUp to the
 * disposable registry.
 */
package search

import android.view.Gravity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.view.adapter.search.SearchItemRecyclerView
import disposables.Disposable
import disposables.DisposableRegistry
import extensions.isGreaterThan
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

fun SearchItemRecyclerView.setSearchFeature(
    station: Startup.Station?,
    layoutType: Startup.LayoutType?,
    lifecycleOwner: LifecycleOwner?,
    liveListenerDisposableRegistry: DisposableRegistry?
) {
    // With any of these missing, the view is left untouched.
    if (lifecycleOwner == null || station == null || layoutType == null) {
        return
    }

    // A horizontal grid whose span count is the first feature's rows is used when those rows pass
    // isGreaterThan(1); otherwise the items form a single horizontal row.
    layoutManager = if (station.features.firstOrNull()?.rows.isGreaterThan(1)) {
        GridLayoutManager(
            context,
            station.features.first().rows,
            RecyclerView.HORIZONTAL,
            false
        )
    } else {
        LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    val snapHelper = GravitySnapHelper(Gravity.START)
    snapHelper.attachToRecyclerView(this)

    setSearchAdapter(
        adapter = SearchAdapter(
            station,
            layoutType,
            liveListenerDisposableRegistry
        ), lifecycleOwner = lifecycleOwner
    )

    adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            // Inserts at the front scroll back to index 0 only while the snapped position is at
            // most 1, so a list scrolled further along is not moved.
            if (positionStart == 0 && snapHelper.currentSnappedPosition <= 1) {
                scrollToPosition(positionStart)
            }
        }
    })

    // Disposing this registry entry runs cleanUp on the view; with no registry nothing is
    // registered.
    liveListenerDisposableRegistry?.acquire(object : Disposable {

        override fun dispose() {
            cleanUp()
        }
    })
}
