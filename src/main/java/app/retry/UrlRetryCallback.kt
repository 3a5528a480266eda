package app.retry

import obleno.core.HttpRequest
import obleno.core.Result
import networking.RetryPolicy

/**
 * Retries the request with exponential backoff while it fails for lack of internet (up to 10 times),
 * otherwise drops it from the fail map and reports the result.
 */
internal class UrlRetryCallback(private val retryTask: UrlRetryTask) : (HttpRequest, Result<*, *>) -> Unit {
    override fun invoke(request: HttpRequest, result: Result<*, *>) {
        if (RetryPolicy.failedWithNoInternet(result)) {
            // fails is 1 after the first failure in UrlRetryHandler. So this reposts while fails
            // is 1 to 9, and the tenth failed attempt ends retrying.
            if (retryTask.fails < 10) {
                retryTask.fails += 1
                RetryPolicy.handler.postDelayed(retryTask, RetryPolicy.exponentialBackoffTimeDelay(retryTask.fails))
                return
            }
        }

        // Reached on any other result or once retries run out. The request leaves the shared map
        // under the lock, then the result is reported.
        RetryPolicy.lock.lock()
        RetryPolicy.requestFailMap.remove(request)
        RetryPolicy.lock.unlock()
        retryTask.callback?.invoke(result is Result.Success, retryTask.request.urlString)
    }
}
