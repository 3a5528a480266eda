package com.renvolia.framework.adverts.aim

import app.datasource.PlaybackController
import app.glide.ImageRequestBuilder
import app.glide.ImageRequestFactory
import com.renvolia.framework.adverts.aim.feed.AdvertFeedConfig

/**
 * Where the advert feed is, the image loader that shows the adverts, and the player the audio
 * pre-rolls play on (the pre-roll view needs one).
 */
data class AimConfig(
    val advertFeedConfig: AdvertFeedConfig? = null,
    val imageRequestFactory: ImageRequestFactory = ImageRequestBuilder,
    val player: PlaybackController? = null
) {
    companion object {
        fun getDefaultConfig() = AimConfig()
    }
}
