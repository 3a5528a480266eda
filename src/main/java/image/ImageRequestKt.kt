/*
 * Builds an image load request from a URL string through an ImageRequestFactory.
 */
package image

import app.glide.ImageRequestFactory
import imageloader.ImageLoadRequest
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

inline fun String.loadImage(
    factory: ImageRequestFactory
): ImageLoadRequest<BitmapTransformation> {
    return newImageRequestFor(imageUrl = this, factory = factory)
}

/**
 * Takes a new instance from the factory on each call and sets only the image URL; loadImage is a
 * receiver-style shortcut to this.
 */
fun newImageRequestFor(
    imageUrl: String,
    factory: ImageRequestFactory
) = factory
    .newInstance()
    .setImageUrl(imageUrl = imageUrl)
