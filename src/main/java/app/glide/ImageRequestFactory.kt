package app.glide

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import imageloader.ImageLoadRequest

/**
 * Makes new image requests; ImageRequestBuilder's companion is the Glide one.
 */
interface ImageRequestFactory {
    fun newInstance(): ImageLoadRequest<BitmapTransformation>
}
