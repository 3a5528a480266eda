/*
 * Exercises HttpRequest and SdkUtils.synchronousApiCallWithStatus against a MockWebServer bound to
 * a free loopback port. Callback results arrive through the main looper, so tests poll it with
 * awaitMain until the callback has stored something. Enqueued responses are served in order, one
 * per request. Cases cover bodies and headers for GET, POST and suspending calls, and how HTTP and
 * socket failures map to ErrorCode values. They also cover a retry after a backoff tracked in
 * RetryPolicy.requestFailMap and redirect handling in the synchronous status call.
 */
package obleno.core

import android.os.Looper
import app.retry.UrlRetryHandler
import app.util.ApiResponse
import app.util.PlayerErrorSource
import app.util.PlayerErrorSource.ErrorCode
import app.util.SdkUtils
import kotlinx.coroutines.runBlocking
import networking.RetryPolicy
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {
    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
    private fun url(path: String = "/") = server.url(path).toString()

    @After
    fun stop() = server.shutdown()

    /** Runs the main looper until [done] holds, as the app's main thread would. */
    private fun awaitMain(done: () -> Boolean) {
        // Polls for at most five seconds of wall time, idling the main looper and sleeping 5 ms
        // between checks; on timeout it returns quietly and the following assertion reports the
        // problem.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Returns the SDK error code of the request's failure, or null when the failure is not a
     * PlayerErrorSource or no result came. With cancel it first waits until the server has seen a
     * new request, so the cancel hits a request in flight.
     */
    private fun failureOf(request: HttpRequest, cancel: Boolean = false): ErrorCode? {
        var result: Result<*, *>? = null
        val before = server.requestCount
        request.execute { _, it -> result = it }
        if (cancel) {
            awaitMain { server.requestCount > before }
            request.cancel()
        }
        awaitMain { result != null }
        return (result?.failure as? PlayerErrorSource)?.sdkErrorCode
    }

    @Test
    fun requestsGiveBodyAndHeaders() {
        // Three responses for the three calls below: execute, executeForApiResponse and
        // executeSuspendingCall.
        repeat(3) { server.enqueue(MockResponse().setBody("hello").setHeader("X-Ad", "1")) }
        var body: Pair<String, Map<String, List<String>>>? = null
        HttpRequest(url()).execute { _, it -> body = it.success }
        awaitMain { body != null }
        assertEquals("hello", body!!.first)
        assertEquals(listOf("1"), body!!.second["X-Ad"])

        var response: ApiResponse? = null
        HttpRequest(url(), SdkUtils.HttpMethod.POST, mapOf("H" to "v"), "x".toByteArray()).executeForApiResponse { _, it -> response = it.success }
        awaitMain { response != null }
        assertEquals("hello", response!!.body)
        // Drops the first recorded request, the plain GET, so the next one taken is the POST.
        server.takeRequest()
        val post = server.takeRequest()
        assertEquals("POST", post.method)
        assertEquals("v", post.getHeader("H"))
        assertEquals("x", post.body.readUtf8())

        assertEquals("hello", runBlocking { HttpRequest(url()).executeSuspendingCall() }.success!!.first)
    }

    @Test
    fun failuresAreMappedToSdkErrors() {
        // A URL without a scheme fails before reaching the server, so nothing is enqueued for it.
        assertEquals(ErrorCode.MALFORMED_URL, failureOf(HttpRequest("no-scheme")))
        server.enqueue(MockResponse().setResponseCode(403))
        assertEquals(ErrorCode.RESPONSE_403_FORBIDDEN, failureOf(HttpRequest(url())))
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(ErrorCode.RESPONSE_HTTP_STATUS_CODE_NOT_HANDLED, failureOf(HttpRequest(url())))
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        // NO_RESPONSE never answers, and the 200 ms timeout turns that into REQUEST_TIMEOUT.
        assertEquals(ErrorCode.REQUEST_TIMEOUT, failureOf(HttpRequest(url(), timeout = 200)))
        server.enqueue(MockResponse().setBody("late").setHeadersDelay(300, TimeUnit.MILLISECONDS))
        // Headers delayed by 300 ms keep the request open long enough for failureOf to cancel it.
        assertEquals(ErrorCode.REQUEST_CANCELED, failureOf(HttpRequest(url()), cancel = true))
        // HttpURLConnection sends a GET whose connection dropped once more.
        repeat(2) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)) }
        assertEquals(ErrorCode.REQUEST_INTERRUPTED, failureOf(HttpRequest(url())))
    }

    @Test
    fun noInternetFailureIsRetriedAfterBackoff() {
        repeat(2) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)) }
        server.enqueue(MockResponse().setBody("ok"))
        var outcome: Pair<Boolean, String?>? = null
        HttpRequest(url()).execute(UrlRetryHandler(url()) { ok, u -> outcome = ok to u })
        // Waits until the failure is recorded in the shared fail map before moving the looper
        // clock.
        awaitMain { RetryPolicy.requestFailMap.isNotEmpty() }
        // 1900 ms of looper time gives no outcome yet, while 100 ms more, 2000 in all, lets the
        // retry succeed, so the backoff lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertEquals(null, outcome)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        awaitMain { outcome != null }
        assertEquals(true to url(), outcome)
        assertTrue(RetryPolicy.requestFailMap.isEmpty())

        // The 404 outcome arrives with no clock advance, so this failure is reported without the
        // backoff.
        server.enqueue(MockResponse().setResponseCode(404))
        outcome = null
        HttpRequest(url()).execute(UrlRetryHandler(url()) { ok, u -> outcome = ok to u })
        awaitMain { outcome != null }
        assertEquals(false to url(), outcome)
    }

    @Test
    fun statusCallFollowsRedirects() {
        server.enqueue(MockResponse().setResponseCode(404))
        assertEquals(404, SdkUtils.synchronousApiCallWithStatus(url(), SdkUtils.HttpMethod.GET, null, null, 1000, 3))
        // Removes the 404's request so the next takeRequest calls see only the redirect pair.
        server.takeRequest()
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", url("/final")))
        server.enqueue(MockResponse().setBody("done"))
        assertEquals(200, SdkUtils.synchronousApiCallWithStatus(url("/start"), SdkUtils.HttpMethod.GET, null, null, 1000, 3))
        // Skips the /start request and reads the path of the second one.
        assertEquals("/final", server.let { it.takeRequest(); it.takeRequest().path })
    }

    @Test
    fun statusCallEndsOnAnySuccess() {
        repeat(3) { server.enqueue(MockResponse().setResponseCode(201)) }
        // The first 2xx status ends the call: two of the three 201 responses stay unused and the
        // server counts one request.
        assertEquals(201, SdkUtils.synchronousApiCallWithStatus(url(), SdkUtils.HttpMethod.POST, null, "x".toByteArray(), 1000, 3))
        assertEquals(1, server.requestCount)
    }

    @Test
    fun statusCallFollowsARedirectTheConnectionLeavesToIt() {
        // HttpURLConnection does not redirect a streamed POST itself.
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", url("/final")))
        server.enqueue(MockResponse())
        // The call follows the 302 to /final itself, where the empty MockResponse gives status
        // 200.
        assertEquals(200, SdkUtils.synchronousApiCallWithStatus(url("/start"), SdkUtils.HttpMethod.POST, null, "x".toByteArray(), 1000, 3))
        assertEquals("/final", server.let { it.takeRequest(); it.takeRequest().path })
    }
}
