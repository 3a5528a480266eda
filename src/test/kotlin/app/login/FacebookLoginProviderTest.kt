/*
 * Drives the Facebook login provider through both a cancelled and a successful activity result,
 * then reads the email from a Graph API served by MockWebServer.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.login.facebook.FacebookLoginProvider
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.renvolia.templateapp.MainActivity
import login.LoginResult
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class FacebookLoginProviderTest {
    @Test
    fun logsInFromTheActivityResultThenReadsTheEmailFromGraph() {
        val server = MockWebServer().apply {
            enqueue(MockResponse().setBody("""{"id":"7","email":"a@b.c"}"""))
            // Port 0 lets the OS pick a free port on the loopback address.
            start(InetAddress.getByName("127.0.0.1"), 0)
        }
        // Graph requests are sent to the mock server, whose single queued body supplies the email.
        GraphRequest.graphUrl = server.url("").toString().trimEnd('/')
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Starts as a non-null pair, so the later null-to-null assertion proves the callback ran.
        var result: Pair<LoginResult?, Exception?>? = Pair(null, Exception())
        FacebookLoginProvider.loginSignUp { result = it }
        var request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginManager.ACTION_LOGIN, request.intent.action)
        // A cancelled result is reported as (null, null), not as an error.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals(null to null, result)

        FacebookLoginProvider.loginSignUp { result = it }
        request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("access_token", "tok"))
        assertEquals("tok", result?.first?.accessToken)

        var email: String? = null
        FacebookLoginProvider.getUserEmailAddress(result!!.first!!) { email = it }
        val end = System.currentTimeMillis() + 5000
        // The Graph call completes off the test thread and posts back to the main looper, so the
        // loop idles the looper for up to 5 s.
        while (email == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals("a@b.c", email)
        // The token from the login result must be sent as a query parameter.
        assertTrue(server.takeRequest().path!!.contains("access_token=tok"))
        server.shutdown()
    }
}
