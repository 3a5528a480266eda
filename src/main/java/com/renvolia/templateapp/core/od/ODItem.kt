package com.renvolia.templateapp.core.od

import lr.PlayableService
import lr.StreamBearer

/** An on-demand item (an episode of a feed). */
class ODItem : PlayableService {
    /** The bearer of an on-demand stream; [persistPlaybackPosition] keeps where its playback stopped. */
    class ODStream(
        url: String,
        mimeType: String,
        val persistPlaybackPosition: Boolean,
        override val extras: MutableMap<String, Any?> = mutableMapOf()
    ) : StreamBearer(url, mimeType, extras)
}
