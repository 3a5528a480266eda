package com.renvolia.templateapp.core.schedule

import content.SearchableItem

/** A programme of a station's schedule, from [startTime] until [endTime] (epoch ms); a past one may have catch-up audio. */
class Episode(
    val episodeTitle: String? = null,
    val widescreenImage: String? = null,
    val startTime: Long = 0,
    val endTime: Long = 0,
    val catchupAudioUrl: String? = null,
    val catchupAudioMimeType: String? = null
) : SearchableItem() {
    val isOnAir: Boolean get() = System.currentTimeMillis() in startTime until endTime
    val isInPast: Boolean get() = endTime <= System.currentTimeMillis()
}
