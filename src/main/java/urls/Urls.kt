/*
 * Tells whether a string is a network URL that URLUtil also accepts as valid.
 */
package urls

import android.webkit.URLUtil

fun String.isValidUrl(): Boolean = URLUtil.isNetworkUrl(this) && URLUtil.isValidUrl(this)
