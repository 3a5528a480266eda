/*
 * Views that show an advert's image. Each subclass shares ImageAdvertView's full-size ImageView
 * and its init, and the audio pre-roll view also keeps the player its audio plays on.
 */
package com.renvolia.framework.adverts.aim.views

import advert.AdvertView
import android.content.Context
import android.widget.ImageView
import app.datasource.PlaybackController
import app.glide.ImageRequestFactory
import com.renvolia.framework.adverts.aim.feed.Advert
import image.loadImage

/** Shows an advert's image, loaded through the app's image loader. */
abstract class ImageAdvertView(context: Context) : AdvertView(context) {
    val imageView = ImageView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    var advert: Advert? = null
        private set

    fun init(advert: Advert, imageRequestFactory: ImageRequestFactory) {
        this.advert = advert
        // With no image URL no load is started, but the advert is stored anyway.
        advert.imageUrl?.loadImage(imageRequestFactory)?.load(imageView)
    }
}

class SplashAdvertView(context: Context) : ImageAdvertView(context)

class BannerAdvertView(context: Context) : ImageAdvertView(context)

/** The advert's image, shown while its audio pre-roll plays on [player]. */
class AudioPreRollAdvertView(context: Context) : ImageAdvertView(context) {
    var player: PlaybackController? = null
        private set

    fun init(advert: Advert, imageRequestFactory: ImageRequestFactory, player: PlaybackController) {
        // The player is stored first; the base init then stores the advert and starts the image
        // load.
        this.player = player
        init(advert, imageRequestFactory)
    }
}
