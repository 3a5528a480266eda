/*
 * Shows a list of schedule episodes as data-bound rows in a recycler view. Each row is inflated
 * from schedule_episode_item, and each bind gives it a fresh row view model that uses this adapter
 * as its view callback. A selection therefore travels from the row view model to onEpisodeSelected
 * and then to the external listener. cleanUp drops the context, lifecycle owner and listener, and
 * after it selections go nowhere.
 */
package app.schedule.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import app.core.newRowViewModel
import com.bumptech.glide.Glide
import com.renvolia.templateapp.R
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.startup.Startup
import app.ui.schedule.ScheduleEpisodeListItemBindingBase as ScheduleEpisodeItemBinding
import com.renvolia.templateapp.viewmodel.adapter.schedule.ScheduleEpisodeListItemVM
import ui.BaseRecyclerView
import activities.isDestroyedActivity

class ScheduleEpisodeAdapter(
    var context: Context?,
    var strings: Languages.Language.Strings,
    var lifecycleOwner: LifecycleOwner?,
    var episodes: List<Episode>, var listener: OnEpisodeSelectedListener?,
    val feature: Startup.Station.Feature
) : BaseRecyclerView.Adapter<ScheduleEpisodeAdapter.ScheduleEpisodeViewHolder>(),
    ScheduleEpisodeListItemVM.ViewCallback {

    /**
     * Once this runs, any selection is silently ignored, and any view holder created later binds
     * with a null lifecycle owner.
     */
    override fun cleanUp() {
        context = null
        lifecycleOwner = null
        listener = null
    }

    override fun getItemCount(): Int {
        return episodes.size
    }

    override fun onEpisodeSelected(item: Episode) {
        listener?.onEpisodeSelected(item)
    }

    override fun onBindViewHolder(holder: ScheduleEpisodeViewHolder, position: Int) {
        val item = episodes[position]
        // A new view model is built on every bind rather than reused, so a recycled holder never
        // keeps the previous episode's state.
        val vm = newRowViewModel<ScheduleEpisodeListItemVM>()
        vm.setView(this)
        vm.init(item, feature)
        holder.setViewModel(vm)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleEpisodeViewHolder {
        val binding = DataBindingUtil.inflate<ScheduleEpisodeItemBinding>(
            LayoutInflater.from(parent.context), R.layout.schedule_episode_item, parent, false
        )
        // The binding takes whatever owner the adapter holds now, which is null after cleanUp.
        binding.lifecycleOwner = lifecycleOwner
        return EpisodeItemViewHolder(binding)
    }

    /**
     * This abstract layer fixes the row view model type, so every holder this adapter creates
     * accepts a ScheduleEpisodeListItemVM.
     */
    abstract class ScheduleEpisodeViewHolder(view: View) :
        BaseRecyclerView.ViewHolder<ScheduleEpisodeListItemVM>(view)

    class EpisodeItemViewHolder(val binding: ScheduleEpisodeItemBinding) :
        ScheduleEpisodeViewHolder(binding.root) {

        override fun cleanUp() {
            super.cleanUp()
            val context = binding.root.context
            // Glide is asked to clear the artwork only when isDestroyedActivity is false, because
            // Glide.with rejects an activity that has been destroyed.
            if (!context.isDestroyedActivity)
                Glide.with(context).clear(binding.imgVwArt)
        }

        override fun setViewModel(vm: ScheduleEpisodeListItemVM) {
            super.setViewModel(vm)
            binding.viewModel = vm
        }
    }

    interface OnEpisodeSelectedListener {
        fun onEpisodeSelected(item: Episode)
    }

}
