/*
 * Builder-style contract for one image load: the set methods return the request so calls chain,
 * and one of the three load methods ends the chain with a view, a LoadCallback or a returned Uri
 * as target.
 */
package imageloader

import android.content.Context
import android.net.Uri
import android.util.SparseArray
import android.widget.ImageView

/**
 * One image to load: its url, fallbacks, size and effects, loaded into a view, a callback or a file.
 * T is the loader's transformation type.
 */
interface ImageLoadRequest<T> {
    var imageUrl: String?
    var resource: Int?
    var errorImageUrl: String?
    var errorImageRes: Int?
    var imageWidth: Int?
    var imageHeight: Int?

    fun setErrorImageUrl(url: String): ImageLoadRequest<T>
    fun setErrorImageRes(resId: Int): ImageLoadRequest<T>
    /**
     * Takes a TransformProvider of the same T as setTransform, so all of a request's transforms
     * share the loader's one type.
     */
    fun setErrorTransform(transform: TransformProvider<T>): ImageLoadRequest<T>
    fun setImageUrl(imageUrl: String): ImageLoadRequest<T>
    fun setMaxWidth(maxWidth: Int): ImageLoadRequest<T>
    fun setMaxHeight(maxHeight: Int): ImageLoadRequest<T>
    fun setImageColor(color: Int): ImageLoadRequest<T>
    /**
     * Parameters match drawables' Drawable.color(color, colorStates): colorStates keys are state
     * attributes with their colours.
     */
    fun setImageColor(defaultColor: Int, colorStates: SparseArray<Int>): ImageLoadRequest<T>
    fun setCircleCrop(circleCrop: Boolean): ImageLoadRequest<T>
    fun setRoundedCorners(radius: Int): ImageLoadRequest<T>
    fun setImageAlpha(alpha: Float): ImageLoadRequest<T>
    fun setTransform(transform: TransformProvider<T>): ImageLoadRequest<T>
    fun setResource(resId: Int): ImageLoadRequest<T>
    fun load(imageView: ImageView)
    fun load(context: Context, target: LoadCallback)
    /**
     * Unlike the other load methods, it takes the url as an argument and gives its result back as
     * a nullable Uri.
     */
    fun loadBlocking(context: Context, imageUrl: String): Uri?
}
