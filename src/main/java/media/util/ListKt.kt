/*
 * Writes a list element only when the index exists, and ignores out-of-range writes.
 */
package media.util

inline fun <T> MutableList<T>.safeSetValue(index: Int, element: T) {
    if (index in 0..lastIndex) {
        this[index] = element
    }
}
