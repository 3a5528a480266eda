/*
 * Builds Glide image requests from chained setters and runs them into an ImageView or a
 * LoadCallback, with a chain of fallbacks. A view load first tries the main URL. If that URL isn't
 * valid, it goes straight to the error URL. If the Glide load fails, RetryFallbackListener posts
 * the error-URL attempt to the main looper, and a failure there shows errorImageRes through
 * FallbackListener. Colour, alpha and crop are fields read as each stage runs, so setters should
 * be called before load, and successful view loads are tinted and faded by applyDrawableEffects.
 */
package app.glide

import activities.isDestroyedActivity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.util.SparseArray
import android.widget.ImageView
import androidx.annotation.ColorInt
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.Transition
import drawables.applyAlpha
import drawables.color
import files.asImageContentURI
import imageloader.ImageLoadRequest
import imageloader.LoadCallback
import imageloader.TransformProvider
import logging.Logger
import network.isConnected
import urls.isValidUrl

/**
 * The constructor properties are the request's sources and size limits; a null size means the
 * view's own size for view loads and Target.SIZE_ORIGINAL for callback and blocking loads.
 */
internal class ImageRequestBuilder(
    override var imageUrl: String? = null,
    override var resource: Int? = null,
    override var errorImageUrl: String? = null,
    override var errorImageRes: Int? = null,
    override var imageWidth: Int? = null,
    override var imageHeight: Int? = null
) : ImageLoadRequest<BitmapTransformation> {

    /**
     * Applied only to the main URL request; requests for the error URL use errorTransform instead.
     */
    private var transform: BitmapTransformation? = null
    private var errorTransform: BitmapTransformation? = null
    private var imageColor: Int? = null
    /**
     * Consulted together with imageColor only in applyDrawableEffects; showResourceImage tints
     * with imageColor alone.
     */
    private var colorStates: SparseArray<Int>? = null
    /**
     * Applied to drawables from successful view loads and to resource fallbacks, but not to
     * drawables handed to a LoadCallback.
     */
    private var imageAlpha: Float? = null
    /**
     * Takes precedence over roundedCornerRadius in tryLoadIntoView; neither setting is used for
     * callback or blocking loads.
     */
    private var circleCrop: Boolean = false
    private var roundedCornerRadius: Int? = null

    /**
     * Each setter returns this through apply, so calls can be chained before load.
     */
    override fun setErrorImageUrl(url: String) = apply { errorImageUrl = url }
    override fun setErrorImageRes(resId: Int) = apply { errorImageRes = resId }
    /**
     * Reads the provider's transform at call time, so later changes to the provider are not seen
     * by this builder.
     */
    override fun setErrorTransform(transform: TransformProvider<BitmapTransformation>) =
        apply { errorTransform = transform.transform }

    override fun setImageUrl(url: String) = apply { imageUrl = url }
    override fun setMaxWidth(maxWidth: Int) = apply { imageWidth = maxWidth }
    override fun setMaxHeight(maxHeight: Int) = apply { imageHeight = maxHeight }
    override fun setImageColor(color: Int) = apply {
        imageColor = color
    }

    /**
     * Sets the default colour through the single-argument overload, then keeps the state map that
     * applyDrawableEffects passes to color.
     */
    override fun setImageColor(defaultColor: Int, colorStates: SparseArray<Int>) = apply {
        setImageColor(defaultColor)
        this.colorStates = colorStates
    }

    override fun setCircleCrop(circleCrop: Boolean) = apply {
        this.circleCrop = circleCrop
    }

    override fun setRoundedCorners(radius: Int) = apply {
        this.roundedCornerRadius = radius
    }

    override fun setImageAlpha(alpha: Float) = apply { imageAlpha = alpha }
    override fun setTransform(transform: TransformProvider<BitmapTransformation>) =
        apply { this.transform = transform.transform }

    override fun setResource(resId: Int) = apply { resource = resId }

    /**
     * Starts the main URL with RetryFallbackListener attached; when tryLoadIntoView starts no
     * request because the URL is null or invalid, no listener will ever fire, so the error URL
     * stage runs here synchronously.
     */
    private fun loadImage(
        imageUrl: String?, errorImageUrl: String?, errorImageRes: Int?,
        @ColorInt imageColor: Int?, imageView: ImageView, imageWidth: Int?, imageHeight: Int?
    ) {
        val ctx = imageView.context

        if (tryLoadIntoView(
                ctx,
                imageUrl,
                transform,
                RetryFallbackListener(
                    ctx, this, errorImageUrl, errorImageRes,
                    imageColor, imageView, imageWidth, imageHeight
                ),
                imageView,
                imageWidth,
                imageHeight
            )
        ) return

        loadUrlOrFallback(
            ctx, errorImageUrl, errorImageRes, imageColor, imageView, imageWidth, imageHeight
        )
    }

    /**
     * Second stage for view loads, reached directly or from RetryFallbackListener: tries
     * errorImageUrl with errorTransform, and FallbackListener turns a failed download into
     * errorImageRes.
     */
    internal fun loadUrlOrFallback(
        ctx: Context, errorImageUrl: String?, errorImageRes: Int?,
        @ColorInt imageColor: Int?, imageView: ImageView, imageWidth: Int?, imageHeight: Int?
    ) {
        val loaded = tryLoadIntoView(
            ctx,
            errorImageUrl,
            errorTransform,
            FallbackListener(
                errorImageRes,
                this,
                imageColor,
                imageView,
            ),
            imageView,
            imageWidth,
            imageHeight
        )
        // No request was started, so FallbackListener cannot fire and the resource fallback has to
        // be shown here.
        if (!loaded) {
            // If errorImageRes exists, load fallback drawable directly
            if (errorImageRes != null && errorImageRes > 0) {
                showResourceImage(errorImageRes, imageColor, imageView)
            }
        }
    }

    /**
     * Returns true once a request is started, not when it succeeds; the outcome arrives only
     * through requestListener. Missing sizes become -1, so override is set only when both are
     * given: width 200 with a null height loads at the view's own size.
     */
    private fun tryLoadIntoView(
        ctx: Context,
        url: String?,
        transform: BitmapTransformation?,
        requestListener: RequestListener<Drawable>,
        imageView: ImageView,
        imageWidth: Int?,
        imageHeight: Int?
    ): Boolean {
        val maxWidth = imageWidth ?: -1
        val maxHeight = imageHeight ?: -1

        if (url == null || !url.isValidUrl()) return false

        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .apply {
                if (maxWidth >= 0 && maxHeight >= 0) override(maxWidth, maxHeight)
                transform?.let { transform(it) }
                // When offline, Glide serves from cache only, so an uncached URL fails and hands
                // control to the listener's fallback.
                onlyRetrieveFromCache(!ctx.isConnected())
                // Unless the view adjusts its bounds, a placeholder made by copy from the view's
                // current drawable is set.
                if (!imageView.adjustViewBounds) {
                    imageView.drawable?.let { placeholder(copy(imageView.context, it)) }
                }
            }.also {
                // A circle crop wins over a radius; a radius is paired with CenterCrop so the
                // corners are rounded on the cropped bitmap.
                val radius = roundedCornerRadius
                if (this.circleCrop) {
                    it.circleCrop()
                } else if (radius != null) {
                    it.transform(CenterCrop(), RoundedCorners(radius))
                }

            }

        // Clears any earlier request on this view and blanks it before the new request starts, so
        // a late result from a previous load cannot land over this one.
        Glide.with(ctx).clear(imageView)
        imageView.setImageResource(android.R.color.transparent)
        Glide.with(ctx)
            .load(url)
            .apply(options)
            .listener(requestListener)
            .into(imageView)

        return true
    }

    /**
     * Same contract as tryLoadIntoView for loads without a view: returns false for a null context
     * or an invalid URL. The result reaches the caller only through requestListener, because
     * SizedImageTarget does nothing with it.
     */
    private fun tryLoadIntoTarget(
        ctx: Context?,
        url: String?,
        transform: BitmapTransformation?,
        requestListener: RequestListener<Drawable>,
        imageWidth: Int?,
        imageHeight: Int?
    ): Boolean {
        var maxWidth = imageWidth ?: -1
        var maxHeight = imageHeight ?: -1

        if (ctx == null) return false
        if (url == null || !url.isValidUrl()) return false

        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .apply {
                // The sizes are swapped for SIZE_ORIGINAL inside apply, before SizedImageTarget is
                // built below, so a -1 never reaches the target.
                if (maxHeight < 0) maxHeight = Target.SIZE_ORIGINAL
                if (maxWidth < 0) maxWidth = Target.SIZE_ORIGINAL
                transform?.let { transform(it) }
                onlyRetrieveFromCache(!ctx.isConnected())
            }

        Glide.with(ctx)
            .load(url)
            .apply(options)
            .listener(requestListener)
            .into(SizedImageTarget(maxWidth, maxHeight))

        return true
    }

    /**
     * Sets the resource synchronously on the view. A missing resource is printed and the method
     * returns, so no tint or alpha is applied.
     */
    internal fun showResourceImage(
        resId: Int,
        @ColorInt imageColor: Int?,
        imageView: ImageView?
    ) {

        if (imageView == null) return

        try {
            imageView.setImageResource(resId)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
            return
        }
        val resource = imageView.drawable
        if (imageColor != null) resource.color(imageColor)
        imageAlpha?.also {
            resource?.applyAlpha(it)
        }
    }

    /**
     * With colorStates, color returns a replacement drawable, or the element itself when it
     * returns null; without them the element is tinted in place. The result goes to the target
     * with a 500 ms DrawableCrossFadeTransition, and the calling listeners return true so Glide
     * does not set the drawable a second time.
     */
    internal fun applyDrawableEffects(target: Target<Drawable>, element: Drawable) {
        val color = imageColor
        val colorStates = colorStates
        var resource = element
        if (color != null) {
            if (colorStates != null) {
                resource = element.color(color, colorStates) ?: element
            } else {
                element.color(color)
            }
        }

        imageAlpha?.let { resource.applyAlpha(it) }
        target.onResourceReady(
            resource,
            DrawableCrossFadeTransition(500, false)
        )
    }

    /**
     * Error-URL stage for callback loads: uses errorTransform and TargetCallbackListener, which
     * has no further fallback.
     */
    internal fun loadIntoTarget(
        ctx: Context,
        errorImageUrl: String?,
        target: LoadCallback,
        imageWidth: Int?,
        imageHeight: Int?
    ) {
        tryLoadIntoTarget(
            ctx,
            errorImageUrl,
            errorTransform,
            TargetCallbackListener(target),
            imageWidth,
            imageHeight
        )
    }

    /**
     * Starts the view chain with the main URL. Sources and sizes are passed as values, while
     * transform, colour, alpha and crop are read from fields as each stage runs.
     */
    override fun load(imageView: ImageView) {
        loadImage(
            imageUrl, errorImageUrl, errorImageRes,
            imageColor, imageView, imageWidth, imageHeight
        )
    }

    /**
     * Callback path: LoadListener posts the error-URL attempt if the main load fails, and an
     * invalid main URL sends the error URL through at once.
     */
    override fun load(context: Context, target: LoadCallback) {
        val loaded = tryLoadIntoTarget(
            ctx = context,
            url = imageUrl,
            transform = transform,
            requestListener = LoadListener(
                context,
                this,
                target
            ),
            imageWidth = imageWidth,
            imageHeight = imageHeight
        )
        if (!loaded) {
            loadIntoTarget(context, errorImageUrl, target, imageWidth, imageHeight)
        }
    }


    /**
     * Downloads the image from the given [imageUrl] and returns a content [Uri] for it.
     *
     * @return null if the image could not be loaded
     */
    override fun loadBlocking(context: Context, imageUrl: String): Uri? {
        // DATA caches the downloaded file, which a download hands back; the fallback is set only
        // for a positive resource id. The options apply to this request alone.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .apply {
                errorImageRes?.takeIf { it > 0 }?.let { fallback(it) }
            }
        return try {
            // get blocks the calling thread until the download ends; a missing size requests the
            // original size.
            val file = Glide
                .with(context)
                .downloadOnly()
                .apply(options)
                .load(imageUrl)
                .submit(imageWidth ?: Target.SIZE_ORIGINAL, imageHeight ?: Target.SIZE_ORIGINAL)
                .get()
            file.asImageContentURI(context)

        } catch (e: Exception) {
            // Any failure, including a failed or interrupted wait, is logged and reported as null.
            Logger.e(this, e, "Failed to load image $imageUrl")
            null
        }
    }

    /**
     * Final listener for callback loads: hands success or the exception straight to the
     * LoadCallback and returns what the callback returns.
     */
    internal class TargetCallbackListener(
        private val callback: LoadCallback
    ) : RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // With no exception to report it returns false, which leaves the failure to Glide's
            // default handling.
            return when (target) {
                null -> true
                else -> e?.let { callback.onException(it) } ?: false
            }
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean =
            callback.onResourceReady(resource)
    }

    // Only triggers the load; results are delivered through the request listener
    internal class SizedImageTarget(width: Int, height: Int) :
        CustomTarget<Drawable>(width, height) {

        /**
         * Left empty, because the listener is the only consumer of the drawable.
         */
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        }

        /**
         * Nothing is held, so nothing needs releasing when the request is cleared.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
        }
    }

    /**
     * First-stage listener for callback loads; on failure it hands over to loadIntoTarget with the
     * builder's error URL.
     */
    internal class LoadListener(
        private val context: Context,
        private val builder: ImageRequestBuilder,
        private val target: LoadCallback
    ) : RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            t: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Without an error image URL to try, the callback is told of the failure here.
            if (builder.errorImageUrl?.isValidUrl() != true) return e?.let { target.onException(it) } ?: false

            // The retry runs on the main looper after this callback returns; returning true stops
            // Glide from reporting this failure to the target.
            Handler(context.mainLooper).post {
                loadIntoTargetIfAlive(context, builder, context, target)
            }

            return true
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            t: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean = target.onResourceReady(resource)

        companion object {
            // Drops the retry if the context has become a destroyed activity by the time the post
            // runs; at the only call site, hostContext and context are the same object.
            private fun loadIntoTargetIfAlive(
                hostContext: Context,
                builder: ImageRequestBuilder,
                context: Context,
                target: LoadCallback
            ) {

                if (hostContext.isDestroyedActivity) return
                builder.loadIntoTarget(
                    context,
                    builder.errorImageUrl,
                    target,
                    builder.imageWidth,
                    builder.imageHeight
                )
            }
        }

    }

    /**
     * Last stage for view loads: on failure it shows the error resource when its id is positive,
     * and on success it applies the builder's effects. Returning true in both cases keeps Glide
     * from touching the view itself.
     */
    internal class FallbackListener(
        private val errorRes: Int?,
        private val builder: ImageRequestBuilder,
        private val imageColor: Int?,
        private val imageView: ImageView
    ) : RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {

            errorRes?.takeIf { it > 0 }?.let {
                builder.showResourceImage(it,imageColor, imageView)
            }
            return true
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            builder.applyDrawableEffects(target, resource)
            return true
        }
    }

    /**
     * First stage for view loads: on failure it posts loadUrlOrFallback to the main looper, and on
     * success it applies effects as FallbackListener does.
     */
    internal class RetryFallbackListener(
        private val context: Context?,
        private val builder: ImageRequestBuilder,
        private val errorImageUrl: String?,
        private val errorImageRes: Int?,
        private val imageColor: Int?,
        private val imageView: ImageView,
        private val imageWidth: Int?,
        private val imageHeight: Int?
    ) : RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // With a null context no retry is posted, and the view keeps whatever it shows.
            context?.let {
                Handler(context.mainLooper).post {
                    loadUrlIfAlive(
                        context, builder, context, errorImageUrl,
                        errorImageRes, imageColor, imageView, imageWidth, imageHeight
                    )
                }
            }

            return true
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            builder.applyDrawableEffects(target, resource)
            return true
        }

        companion object {
            private fun loadUrlIfAlive(
                hostContext: Context,
                builder: ImageRequestBuilder,
                context: Context,
                errorImageUrl: String?,
                errorImageRes: Int?,
                @ColorInt imageColor: Int?,
                imageView: ImageView, imageWidth: Int?, imageHeight: Int?
            ) {

                // Stops a retry aimed at a view whose activity has since been destroyed.
                if (hostContext.isDestroyedActivity) return
                builder.loadUrlOrFallback(
                    context, errorImageUrl, errorImageRes,
                    imageColor, imageView, imageWidth, imageHeight
                )
            }
        }

    }

    /**
     * Gives callers a fresh builder through ImageRequestFactory, with every field null or false.
     */
    companion object : ImageRequestFactory {
        override fun newInstance(): ImageLoadRequest<BitmapTransformation> = ImageRequestBuilder()
    }
}
