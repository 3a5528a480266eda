/*
 * Holds one mutable Glide bitmap transformation for the builder's transform setters to read.
 */
package app.glide

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import imageloader.TransformProvider

internal class TransformHolder: TransformProvider<BitmapTransformation> {

    override var transform: BitmapTransformation? = null
}
