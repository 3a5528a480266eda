/*
 * Wraps an SDK error code in a throwable Error whose message is the code's enum name, for example
 * "REQUEST_TIMEOUT". The companion's buildSdkError is the factory that builds one.
 */
package app.util

/** An error of the SDK, known by its [sdkErrorCode]. */
class PlayerErrorSource(val sdkErrorCode: ErrorCode) : Error(sdkErrorCode.toString()) {

    /**
     * Each rawValue is unique, running from 0 to 15 in declaration order, so an entry's ordinal
     * equals its rawValue here.
     */
    enum class ErrorCode(val rawValue: Int) {
        UNDEFINED(0),
        MALFORMED_URL(1),
        UNKNOWN_HOST(2),
        REQUEST_TIMEOUT(3),
        REQUEST_CANCELED(4),
        REQUEST_INTERRUPTED(5),
        CONNECTION_ERROR(6),
        RESPONSE_403_FORBIDDEN(7),
        RESPONSE_HTTP_STATUS_CODE_NOT_HANDLED(8),
        BAD_DATA_FROM_REMOTE(9),
        PLAYBACK_ERROR(10),
        GENERAL_LINEAR_ERROR(11),
        UNABLE_TO_CREATE_CYLALIX_TRACKER(12),
        MISSING_OMID_AD_EVENTS(13),
        AD_SESSION_FINISHED_OR_IMPRESSION_ALREADY_SENT(14),
        MISSING_VIDEO_VIEW_IN_OMID_AD_SESSION_ERROR(15),
    }

    companion object {
        /**
         * The result is typed only as Error, but it is always a PlayerErrorSource that carries the
         * given code.
         */
        fun buildSdkError(errorCode: ErrorCode): Error = PlayerErrorSource(errorCode)
    }
}
