/*
 * Supplies an optional transformation of the image loader's type T.
 */
package imageloader

interface TransformProvider<T> {
    val transform: T?
}
