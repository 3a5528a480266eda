/*
 * Runs the request through SdkUtils.apiCall on the calling thread, with no try block. A response
 * with a non-null body becomes a Success holding the whole response. Anything else becomes a
 * BAD_DATA_FROM_REMOTE Failure.
 */
package app.mainthread

import obleno.core.Result

class ApiResponseFetch(private val request: obleno.core.HttpRequest) {
    fun fetch(): Result<Any?, Error> {
        val response = app.util.SdkUtils.apiCall(
            request.urlString, request.httpMethod,
            request.headers, request.body, request.timeout
        )
        // A null response and a response with a null body both take the failure branch.
        return if (response?.body != null) {
            logging.Logger.log(logging.LogLevel.e, "URLDataTask", "SUCCESS url: " + request.urlString)
            Result.Success<Any?, Error>(response)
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
