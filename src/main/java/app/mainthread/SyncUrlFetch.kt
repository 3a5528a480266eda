/*
 * Works like ApiResponseFetch but calls SdkUtils.synchronousApiCall, whose result is a pair. A
 * non-null first element counts as success; anything else gives a BAD_DATA_FROM_REMOTE Failure. It
 * is UrlFetchTask's default fetch, and exceptions from the call propagate to it.
 */
package app.mainthread

import obleno.core.Result

class SyncUrlFetch(private val request: obleno.core.HttpRequest) {
    fun fetch(): Result<Any?, Error> {
        val response = app.util.SdkUtils.synchronousApiCall(
            request.urlString, request.httpMethod,
            request.headers, request.body, request.timeout
        )
        // A null response and a null first element both lead to the failure branch.
        val body = response?.first
        return if (body != null) {
            logging.Logger.log(
                logging.LogLevel.e,
                "URLDataTask",
                "SUCCESS url: " + request.urlString
            )
            // body is non-null only if response was non-null, so the !! cannot throw here. Success
            // carries both elements of the pair.
            Result.Success<Any?, Error>(Pair(body, response!!.second))
        } else {
            logging.Logger.log(
                logging.LogLevel.e,
                "URLDataTask",
                app.util.PlayerErrorSource.ErrorCode.BAD_DATA_FROM_REMOTE.toString()
            )
            Result.Failure(
                app.util.PlayerErrorSource.buildSdkError(
                    app.util.PlayerErrorSource.ErrorCode.BAD_DATA_FROM_REMOTE
                )
            )
        }
    }
}
