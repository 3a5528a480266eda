/*
 * Blocking download that decodes the URL's stream into a Bitmap, closing the stream afterwards.
 */
package app.mainthread

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL

class BitmapDownloader(private val url: String) {
    fun download(): Bitmap? =
        URL(url).openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
}
