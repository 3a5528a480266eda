package app.deeplink

import android.net.Uri

/** What a deep link asks the app to do. */
enum class ActionType { PLAY }

/** What a deep link names. */
enum class ContentType { STATION, ON_DEMAND }

/**
 * A deep link as [DeepLinkManager] builds it: `<base url>/<ContentType>/<ActionType>?<query>`. The last two path
 * segments name the content and the action; the query carries the ids.
 */
class DeepLink(val uri: Uri) {
    fun getQueryValueFor(key: String): String? = uri.getQueryParameter(key)

    fun getContentType(): ContentType? =
        uri.pathSegments.getOrNull(uri.pathSegments.size - 2)?.let { segment -> ContentType.entries.find { it.toString() == segment } }

    fun getActionType(): ActionType? = uri.lastPathSegment?.let { segment -> ActionType.entries.find { it.toString() == segment } }

    override fun toString() = uri.toString()
}
