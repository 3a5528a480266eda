package obleno.core

import app.mainthread.ApiResponseTask
import app.mainthread.SuspendingRequestTask
import app.mainthread.UrlFetchTask
import app.util.ApiResponse
import app.util.SdkUtils.HttpMethod

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Data structure for HTTP data.
 *
 * @property urlString The URL string for the request.
 * @property httpMethod The HTTP method for the request.
 * @property headers A map containing the HTTP headers for the request.
 * @property body The body data for the request.
 * @property timeout The timeout for the request in milliseconds.
 */
class HttpRequest @JvmOverloads constructor(val urlString: String, val httpMethod: HttpMethod = HttpMethod.GET, val headers: Map<String, String>? = null, val body: ByteArray? = null, val timeout: Int? = 60 * 1000) {

    /**
     * Only the most recent execute job is kept. Starting another call overwrites it, so cancel()
     * reaches only the latest one.
     */
    private var job: Job? = null

    /**
     * Initiates an asynchronous HTTP call using a [Job] launched on the main dispatcher.
     *
     * @param callback A callback function to handle the result of the HTTP request.
     */
    @Suppress("UNCHECKED_CAST")
    fun execute(callback: ((HttpRequest, Result<Pair<String, Map<String, List<String>>>?, Error>) -> Unit)? = null) {
        // The call is launched in a fresh scope that is not tied to any caller lifecycle. Only
        // cancel() stops it, and the callback runs from the main dispatcher.
        job = CoroutineScope(Dispatchers.Main).launch(block = UrlFetchTask(this, callback as ((HttpRequest, Result<Any?, Error>) -> Unit)?))
    }

    /**
     * Initiates an asynchronous HTTP call using a [Job] launched on the main dispatcher and hands an [ApiResponse] to the callback.
     *
     * @param callback A callback function to handle the result [ApiResponse] of the HTTP request.
     */
    fun executeForApiResponse(callback: ((HttpRequest, Result<ApiResponse, Error>) -> Unit)? = null) {
        job = CoroutineScope(Dispatchers.Main).launch(block = ApiResponseTask(this, callback))
    }

    /**
     * Executes the HTTP call as a suspending call and returns the result as a [[String], [Map]<[String], [List]<[String]>>].
     *
     * @param withDispatcher The dispatcher on which to run the call. Default is [Dispatchers.Default].
     * @return The result of the HTTP request as a [[String], [Map]<[String], [List]<[String]>>].
     */
    suspend fun executeSuspendingCall(withDispatcher: CoroutineDispatcher = Dispatchers.Default): Result<Pair<String, Map<String, List<String>>?>, Error> {
        // This call is not stored in job, so cancel() does not affect it. Cancellation follows the
        // caller's coroutine. The default timeout is 60 * 1000 = 60,000 ms.
        return withContext(withDispatcher, SuspendingRequestTask(this))
    }

    /**
     * Cancels the currently running HTTP call.
     */
    fun cancel() {
        job?.cancel()
    }

}
