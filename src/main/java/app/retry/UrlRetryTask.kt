package app.retry

import obleno.core.HttpRequest

/**
 * Task which will be scheduled on the [RetryPolicy.handler]
 */
internal class UrlRetryTask(
    val request: HttpRequest,
    var fails: Int,
    val callback: ((successfulResponse: Boolean, urlString: String?) -> Unit)?,
) : Runnable {

    /**
     * Each run executes the same request again, with a callback that may post this task once more.
     */
    override fun run() {
        request.execute(UrlRetryCallback(this))
    }
}
