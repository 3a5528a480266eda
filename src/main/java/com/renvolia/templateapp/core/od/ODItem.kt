package com.renvolia.templateapp.core.od

import com.renvolia.templateapp.core.startup.Startup
import lr.PlayableService
import lr.ServiceSource
import lr.StreamBearer

/** An on-demand item (an episode of a feed). */
class ODItem(
    val feature: Startup.Station.Feature,
    val feed: Startup.Station.Feature.Feed,
    val guid: String?,
    val rssItem: RssItem?,
    /** A [ServiceSource.StreamSource] with the item's stream. */
    val sourceForService: ServiceSource?
) : PlayableService {
    /** The feed's `<item>`: [link] is its web page. */
    class RssItem(val link: String?)

    /** The bearer of an on-demand stream; [persistPlaybackPosition] keeps where its playback stopped. */
    class ODStream(
        url: String,
        mimeType: String,
        val persistPlaybackPosition: Boolean,
        override val extras: MutableMap<String, Any?> = mutableMapOf()
    ) : StreamBearer(url, mimeType, extras)
}
