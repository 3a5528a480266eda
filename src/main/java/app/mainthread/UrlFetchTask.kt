/*
 * Runs one HTTP request as a suspend step, starting by logging the method, the URL and each
 * header. The fetch function then runs on the IO dispatcher, and each Exception it throws becomes
 * an SDK error Failure. The Result goes to the callback together with the request. The fetch is
 * injectable and defaults to SyncUrlFetch, so ApiResponseFetch or a stub can replace it. The
 * callback runs on the dispatcher that called run, after withContext has returned.
 */
package app.mainthread

import obleno.core.Result
import http.HttpStatusException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException

/**
 * callback may be null, in which case the result is computed and then dropped.
 */
class UrlFetchTask(
    private val request: obleno.core.HttpRequest,
    private val callback: (
        (obleno.core.HttpRequest, Result<Any?, Error>) -> Unit
    )?,
    private val fetch: () -> Result<Any?, Error> = { SyncUrlFetch(request).fetch() }
) : suspend (CoroutineScope) -> Unit {
    // Lets the task be passed where a suspend function taking a CoroutineScope is expected; the
    // scope argument is ignored.
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        logging.Logger.log(
            logging.LogLevel.v,
            "URLDataTask",
            "httpMethod: " + request.httpMethod + " , url: " + request.urlString
        )
        // A null header map logs nothing.
        request.headers?.forEach {
            logging.Logger.log(
                logging.LogLevel.v, "URLDataTask",
                "url: " + request.urlString + ", Header: " + it.key + " -> " + it.value
            )
        }
        // Every failure is mapped to an SDK error and handed to the callback.
        val result: Result<Any?, Error> = try {
            // Exceptions thrown inside the IO block are rethrown here, so the catches below see
            // them.
            withContext(Dispatchers.IO) { fetch() }
        } catch (e: MalformedURLException) {
            // MalformedURLException and UnknownHostException are IOExceptions, so their catches
            // must stay above the general IOException catch.
            logging.Logger.log(
                logging.LogLevel.e,
                "URLDataTask",
                app.util.PlayerErrorSource.ErrorCode.MALFORMED_URL.toString()
            )
            Result.Failure(
                app.util.PlayerErrorSource.buildSdkError(
                    app.util.PlayerErrorSource.ErrorCode.MALFORMED_URL
                )
            )
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException is an InterruptedIOException, so this catch must stay above
            // that one or timeouts would be reported as REQUEST_CANCELED.
            logging.Logger.log(
                logging.LogLevel.e,
                "URLDataTask",
                app.util.PlayerErrorSource.ErrorCode.REQUEST_TIMEOUT.toString()
            )
            Result.Failure(
                app.util.PlayerErrorSource.buildSdkError(
                    app.util.PlayerErrorSource.ErrorCode.REQUEST_TIMEOUT
                )
            )
        } catch (e: java.net.UnknownHostException) {
            logging.Logger.log(
                logging.LogLevel.e,
                "URLDataTask",
                app.util.PlayerErrorSource.ErrorCode.UNKNOWN_HOST.toString()
            )
            Result.Failure(
                app.util.PlayerErrorSource.buildSdkError(
                    app.util.PlayerErrorSource.ErrorCode.UNKNOWN_HOST
                )
            )
        } catch (e: java.io.InterruptedIOException) {
            logging.Logger.log(
                logging.LogLevel.e,
                "URLDataTask",
                app.util.PlayerErrorSource.ErrorCode.REQUEST_CANCELED.toString()
            )
            Result.Failure(
                app.util.PlayerErrorSource.buildSdkError(
                    app.util.PlayerErrorSource.ErrorCode.REQUEST_CANCELED
                )
            )
        } catch (e: java.util.concurrent.CancellationException) {
            // Coroutine cancellation surfaces from withContext as this exception type, so a
            // cancelled fetch is reported to the callback as REQUEST_CANCELED instead of ending
            // the coroutine.
            logging.Logger.log(
                logging.LogLevel.e,
                "URLDataTask",
                app.util.PlayerErrorSource.ErrorCode.REQUEST_CANCELED.toString()
            )
            Result.Failure(
                app.util.PlayerErrorSource.buildSdkError(
                    app.util.PlayerErrorSource.ErrorCode.REQUEST_CANCELED
                )
            )
        } catch (e: IOException) {
            // Any I/O failure not matched above maps to REQUEST_INTERRUPTED.
            logging.Logger.log(
                logging.LogLevel.e,
                "URLDataTask",
                app.util.PlayerErrorSource.ErrorCode.REQUEST_INTERRUPTED.toString()
            )
            Result.Failure(
                app.util.PlayerErrorSource.buildSdkError(
                    app.util.PlayerErrorSource.ErrorCode.REQUEST_INTERRUPTED
                )
            )
        } catch (e: HttpStatusException) {
            // Only status 403 gets its own code; any other status, for example 500, becomes
            // RESPONSE_HTTP_STATUS_CODE_NOT_HANDLED.
            if (e.httpStatusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                logging.Logger.log(
                    logging.LogLevel.e,
                    "URLDataTask",
                    app.util.PlayerErrorSource.ErrorCode.RESPONSE_403_FORBIDDEN.toString()
                )
                Result.Failure(
                    app.util.PlayerErrorSource.buildSdkError(
                        app.util.PlayerErrorSource.ErrorCode.RESPONSE_403_FORBIDDEN
                    )
                )
            } else {
                logging.Logger.log(
                    logging.LogLevel.e,
                    "URLDataTask",
                    app.util.PlayerErrorSource.ErrorCode.RESPONSE_HTTP_STATUS_CODE_NOT_HANDLED.toString()
                )
                Result.Failure(
                    app.util.PlayerErrorSource.buildSdkError(
                        app.util.PlayerErrorSource.ErrorCode.RESPONSE_HTTP_STATUS_CODE_NOT_HANDLED
                    )
                )
            }
        } catch (e: Exception) {
            // Any remaining Exception, such as a RuntimeException from the fetch, maps to
            // BAD_DATA_FROM_REMOTE, the same code the fetch classes use for a missing body.
            // Throwables that are not Exceptions are not caught and skip the callback.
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
        // Reached once per run with either the Success or the mapped Failure.
        callback?.invoke(request, result)
    }
}
