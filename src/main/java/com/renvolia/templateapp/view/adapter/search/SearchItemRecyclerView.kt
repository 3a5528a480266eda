/*
 * A BaseRecyclerView whose one method sets the adapter and registers a lifecycle observer that
 * calls cleanUp from BaseRecyclerView when the owner sends ON_DESTROY.
 */
package com.renvolia.templateapp.view.adapter.search

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import search.SearchAdapter
import ui.BaseRecyclerView

/** A carousel of search results. */
class SearchItemRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseRecyclerView(context, attrs) {

    /** Shows [adapter] until [lifecycleOwner] is destroyed, then cleans it up. */
    fun setSearchAdapter(adapter: SearchAdapter, lifecycleOwner: LifecycleOwner) {
        this.adapter = adapter
        // Each call adds a new observer, so two calls with the same owner run cleanUp twice when
        // it is destroyed.
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) cleanUp()
        })
    }
}
