package com.renvolia.templateapp.viewmodel.adapter.schedule

import app.core.AppCore
import app.ui.color.ColorBindingAdapter
import app.viewmodel.player.PlayableItemVM
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles

/** One row of the schedule: its programme, the app's strings and style, and the row's selection. */
class ScheduleEpisodeListItemVM {
    interface ViewCallback {
        fun onEpisodeSelected(item: Episode)
    }

    private var view: ViewCallback? = null

    var episodeVM: ScheduleEpisodeVM? = null
        private set

    val playableItemVM: PlayableItemVM? get() = episodeVM?.playableItemVM

    val strings: Languages.Language.Strings? get() = AppCore.getStrings()

    val style: Styles.Style? get() = AppCore.getStyle()

    /** The label over the art is in the primary colour. */
    val nowPlayingOverlayColor: Int? get() = ColorBindingAdapter.toColor(episodeVM?.primaryColor?.color)

    fun setView(view: ViewCallback) {
        this.view = view
    }

    fun init(item: Episode, feature: Startup.Station.Feature) {
        episodeVM = ScheduleEpisodeVM(item, feature)
    }

    fun selectEpisode() {
        episodeVM?.let { view?.onEpisodeSelected(it.episode) }
    }
}
