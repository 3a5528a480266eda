package com.renvolia.templateapp.viewmodel.adapter.schedule

import app.core.AppCore
import app.ui.theme.PrimaryColor
import app.viewmodel.player.PlayableItemVM
import com.renvolia.framework.player.PlayerController
import com.renvolia.templateapp.R
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.startup.Startup
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A programme of the schedule as a row shows it: its time slot, the art it falls back to (the feature's, then a
 * placeholder), and its catch-up audio as the playable item, whose progress is the share of the slot gone by.
 */
class ScheduleEpisodeVM(val episode: Episode, feature: Startup.Station.Feature) {
    val time: String = SimpleDateFormat("HH:mm", Locale.getDefault()).let {
        "${it.format(Date(episode.startTime))} - ${it.format(Date(episode.endTime))}"
    }

    val primaryColor = PrimaryColor(AppCore.getStyle()?.primaryColor)

    val scheduleErrorArtImageUrl: String? = feature.imageUrl

    val scheduleErrorArtImageRes: Int? = R.drawable.schedule_art_placeholder

    val playableItemVM = PlayableItemVM(episode, slotProgress()) {
        PlayerController.playOnDemand(episode, episode.catchupAudioUrl, episode.catchupAudioMimeType, AppCore.getAdvert())
    }

    private fun slotProgress(): Int {
        val length = episode.endTime - episode.startTime
        if (length <= 0) return 0
        return ((System.currentTimeMillis() - episode.startTime) * 100 / length).coerceIn(0, 100).toInt()
    }
}
