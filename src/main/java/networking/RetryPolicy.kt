package networking

import android.os.Handler
import android.os.Looper
import app.retry.UrlRetryTask
import app.util.PlayerErrorSource
import app.util.PlayerErrorSource.ErrorCode
import obleno.core.HttpRequest
import obleno.core.Result
import java.util.concurrent.locks.ReentrantLock

/** What the URL retry classes share: the failed requests, the retry handler and the backoff. */
internal object RetryPolicy {
    val handler = Handler(Looper.getMainLooper())
    val lock = ReentrantLock()
    val requestFailMap = mutableMapOf<HttpRequest, UrlRetryTask>()

    /** A failure to reach the host at all: its name did not resolve or the connection broke. */
    fun failedWithNoInternet(result: Result<*, *>): Boolean =
        (result.failure as? PlayerErrorSource)?.sdkErrorCode.let { it == ErrorCode.UNKNOWN_HOST || it == ErrorCode.REQUEST_INTERRUPTED }

    /** 2^fails seconds, in milliseconds. */
    fun exponentialBackoffTimeDelay(fails: Int): Long = (1L shl fails) * 1000
}
