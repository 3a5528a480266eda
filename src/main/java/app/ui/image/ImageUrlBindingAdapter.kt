/*
 * Turns an image view's binding attributes into one image request and loads it. Options left null
 * keep the request's own setting.
 */
package app.ui.image

import android.widget.ImageView
import app.glide.ImageRequestBuilder
import app.ui.color.ColorBindingAdapter
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import imageloader.TransformProvider

/**
 * Loads an image view's art through the app's image loader: [url], else [errorUrl], else the drawable [errorRes],
 * with the request's options that are given.
 */
object ImageUrlBindingAdapter {
    @JvmStatic
    fun setImageUrl(
        view: ImageView, url: String?, errorUrl: String?, errorRes: Int?,
        maxWidth: Int?, maxHeight: Int?, imageColor: String?, circleCrop: Boolean?, cornerRadius: Int?,
        imageAlpha: Float?, transform: TransformProvider<BitmapTransformation>?
    ) {
        // The three image sources are set even when null, unlike the options below, which are
        // applied only when given.
        val request = ImageRequestBuilder.newInstance()
        request.imageUrl = url
        request.errorImageUrl = errorUrl
        request.errorImageRes = errorRes
        maxWidth?.let { request.setMaxWidth(it) }
        maxHeight?.let { request.setMaxHeight(it) }
        // An unparseable colour string makes Color.parseColor throw, and nothing here catches it.
        ColorBindingAdapter.toColor(imageColor)?.let { request.setImageColor(it) }
        circleCrop?.let { request.setCircleCrop(it) }
        cornerRadius?.let { request.setRoundedCorners(it) }
        imageAlpha?.let { request.setImageAlpha(it) }
        transform?.let { request.setTransform(it) }
        request.load(view)
    }
}
