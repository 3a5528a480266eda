package imageloader

import android.graphics.drawable.Drawable

/**
 * Receives a loaded image or the failure; true means the result was handled.
 */
interface LoadCallback {
    fun onResourceReady(resource: Drawable): Boolean
    fun onException(e: Exception): Boolean
}
