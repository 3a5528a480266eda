/*
 * Handles a request's first result. Success, or any failure other than lack of internet, goes
 * straight to the callback. A no-internet failure is stored in the shared fail map under
 * RetryPolicy.lock, and then a UrlRetryTask counted at one failure is posted after the backoff
 * delay.
 */
package app.retry

import obleno.core.HttpRequest
import obleno.core.Result
import networking.RetryPolicy

/**
 * Reports the result of a request, or schedules a [UrlRetryTask] when it failed for lack of internet.
 */
internal class UrlRetryHandler(
    private val urlString: String,
    private val callback: ((successfulResponse: Boolean, urlString: String?) -> Unit)?,
) : (HttpRequest, Result<*, *>) -> Unit {
    override fun invoke(request: HttpRequest, result: Result<*, *>) {
        if (!RetryPolicy.failedWithNoInternet(result)) {
            callback?.invoke(result is Result.Success, urlString)
            return
        }

        val urlRetryTask = UrlRetryTask(request, 1, callback)
        RetryPolicy.lock.lock()
        RetryPolicy.requestFailMap[request] = urlRetryTask
        RetryPolicy.lock.unlock()
        RetryPolicy.handler.postDelayed(urlRetryTask, RetryPolicy.exponentialBackoffTimeDelay(urlRetryTask.fails))
    }
}
