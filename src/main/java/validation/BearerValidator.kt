package validation

import android.content.ContentResolver
import playback.StreamBearer
import playback.UriBearer

/** Checks a bearer before the player builds a source for it. */
object BearerValidator {
    fun isValid(bearer: StreamBearer): Boolean = !bearer.mediaUrl.isNullOrBlank()

    fun isValid(bearer: UriBearer): Boolean = !bearer.mediaUri?.toString().isNullOrBlank()

    /** A file path or file:// URI. */
    fun isRawFile(bearer: UriBearer): Boolean =
        bearer.mediaUri?.scheme.let { it == null || it == ContentResolver.SCHEME_FILE }

    fun isContentFile(bearer: UriBearer): Boolean = bearer.mediaUri?.scheme == ContentResolver.SCHEME_CONTENT
}
