/*
 * Shows the episodes of a station's first feature as tiles. Each holder gets its aspect ratio from
 * the layout type when it is created, then binds an episode's title and widescreen image. The
 * feature's image is the error fallback. Recycled holders clear their image loads, and cleanUp
 * empties the results.
 */
package search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import activities.isDestroyedActivity
import app.ui.image.ImageUrlBindingAdapter
import com.bumptech.glide.Glide
import com.renvolia.framework.mvvvm.view.AIMAspectRatioFrameLayout
import com.renvolia.framework.mvvvm.view.AIMImageView
import com.renvolia.framework.mvvvm.view.AimTextView
import com.renvolia.templateapp.R
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.startup.Startup
import disposables.DisposableRegistry
import ui.BaseRecyclerView

/**
 * The search results of a station's feature as tiles: art in the shape [layoutType] names (falling back to the
 * feature's art, then a placeholder) and title.
 */
class SearchAdapter(
    station: Startup.Station,
    private val layoutType: Startup.LayoutType,
    liveListenerDisposableRegistry: DisposableRegistry?
) : BaseRecyclerView.Adapter<SearchAdapter.ItemViewHolder>() {
    /**
     * Only the first feature is used; a station with no features yields null and so no results.
     */
    private val feature = station.features.firstOrNull()
    private var results: List<Episode> = feature?.episodes.orEmpty()

    override fun getItemCount(): Int = results.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.search_item, parent, false)
        // WIDESCREEN gets 1.6 and every other layout type gets 1. This is set once per inflated
        // view, so rebinding never changes it.
        view.findViewById<AIMAspectRatioFrameLayout>(R.id.lytArtFrame).aspectRatio =
            if (layoutType == Startup.LayoutType.WIDESCREEN) 1.6f else 1f
        // Every holder gets the same feature image as its fallback art.
        return ItemViewHolder(view, feature?.imageUrl)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.setViewModel(results[position])
    }

    /** Drops the results; the view recycles the tiles as it lets go of this adapter. */
    override fun cleanUp() {
        results = emptyList()
    }

    class ItemViewHolder(view: View, private val errorArtUrl: String?) : BaseRecyclerView.ViewHolder<Episode>(view) {
        private val art: AIMImageView = view.findViewById(R.id.imgVwArt)
        private val title: AimTextView = view.findViewById(R.id.txtVwTitle)

        override fun setViewModel(vm: Episode) {
            // super stores the episode as the bound view model, which cleanUp later clears.
            super.setViewModel(vm)
            title.text = vm.episodeTitle
            // Uses widescreenImage for every tile, whatever layoutType is.
            ImageUrlBindingAdapter.setImageUrl(
                art, vm.widescreenImage, errorArtUrl, R.drawable.schedule_art_placeholder,
                null, null, null, null, null, null, null
            )
        }

        override fun cleanUp() {
            super.cleanUp()
            // Skips the clear when the context's activity is destroyed, since Glide refuses a
            // destroyed activity.
            if (!art.context.isDestroyedActivity) Glide.with(art.context).clear(art)
        }
    }
}
