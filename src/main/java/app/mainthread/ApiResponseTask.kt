package app.mainthread

import app.util.ApiResponse
import kotlinx.coroutines.CoroutineScope
import obleno.core.HttpRequest
import obleno.core.Result

/** Runs the request as [UrlFetchTask] does and hands the whole [ApiResponse] to the callback. */
class ApiResponseTask(
    private val request: HttpRequest,
    private val callback: ((HttpRequest, Result<ApiResponse, Error>) -> Unit)?
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) =
        UrlFetchTask(request, callback as ((HttpRequest, Result<Any?, Error>) -> Unit)?) { ApiResponseFetch(request).fetch() }.run()
}

/** Runs the request as [UrlFetchTask] does and returns its result. */
class SuspendingRequestTask(private val request: HttpRequest) :
    suspend (CoroutineScope) -> Result<Pair<String, Map<String, List<String>>?>, Error> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Result<Pair<String, Map<String, List<String>>?>, Error> {
        var result: Result<Any?, Error>? = null
        UrlFetchTask(request, { _, fetchResult -> result = fetchResult }).run()
        return result as Result<Pair<String, Map<String, List<String>>?>, Error>
    }
}
