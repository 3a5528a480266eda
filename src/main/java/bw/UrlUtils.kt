package bw

import java.net.URL

object UrlUtils {
    /** Whether the URL's path ends with the file extension [extension] (without its dot). */
    fun hasExtension(url: URL, extension: String): Boolean = url.path.endsWith(".$extension", ignoreCase = true)
}
