/*
 * Reports an error on the tracker's ad session. VIDEO creatives map to the video error type and
 * every other value maps to generic. A blank message is replaced by a placeholder, and nothing is
 * sent when the session is null.
 */
package ixmelio

import adsession.CreativeType
import adsession.ErrorType
import logging.DefaultLogger

class CylalixErrorCoroutine(private val tracker: CylalixTracker, private val message: String) {
    fun run() {
        val creativeType = tracker.creativeType
        val adSession = tracker.adSession

        val errorType = when (creativeType) {
            CreativeType.VIDEO -> ErrorType.VIDEO
            else -> ErrorType.GENERIC
        }

        DefaultLogger.e("CylalixTracker", "onError(): Calling CYLALIX adSession?.error() : $message")
        adSession?.error(errorType, if (message.isBlank()) "(null message)" else message)
    }
}
