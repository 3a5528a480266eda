package ixmelio

import android.content.Context
import java.nio.charset.Charset

/**
 * Loads the CYLALIX JavaScript bundled as a raw resource.
 */
class OmidJsLoader(private val context: Context) {

    fun getOmidJs(): String {
        val appResources = context.resources
        try {
            val rawResourceId: Int = appResources.getIdentifier("cylalix_v1", "raw", context.packageName)
            // A single read of available() bytes is assumed to hold the whole resource.
            appResources.openRawResource(rawResourceId).use { rawResource ->
                val length = rawResource.available()
                val buffer = ByteArray(length)
                val read = rawResource.read(buffer)
                // Only the bytes actually read are decoded.
                return String(buffer, 0, read, Charset.forName("UTF-8"))
            }
        } catch (exception: Exception) {
            // Any failure, including a missing "cylalix_v1" resource, surfaces as
            // IllegalStateException.
            throw IllegalStateException("Could not load CYLALIX JS", exception)
        }
    }
}
