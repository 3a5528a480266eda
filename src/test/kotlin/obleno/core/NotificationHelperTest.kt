/*
 * Posts notifications through NotificationHelper and reads them back with the NotificationManager
 * shadow. The server's first queued response is a real 4×4 PNG and the second a 404, matching the
 * order of the two icon requests; native graphics mode lets the PNG be encoded and decoded.
 * Without POST_NOTIFICATIONS nothing is posted, a fetched icon becomes the large icon, and a
 * failed fetch still posts without one.
 */
package obleno.core

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Idles the main looper until count notifications exist or five seconds pass, as posting with
     * a remote icon completes asynchronously.
     */
    private fun awaitPosted(count: Int) {
        val end = System.currentTimeMillis() + 5000
        while (manager.allNotifications.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun postsWithRemoteIconOrWithoutWhenItFailsOrNothingWithoutPermission() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
        server.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())))
        server.enqueue(MockResponse().setResponseCode(404))

        // No icon URL, so this call takes no queued response; without the permission nothing is
        // posted.
        NotificationHelper(1).showNotification("t", "text", null, true, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, manager.allNotifications.size)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The notification is read back under the id passed to NotificationHelper; its empty title
        // is expected to show as Template App.
        NotificationHelper(2).showNotification("", "text", server.url("/icon.png").toString(), true, null)
        awaitPosted(1)
        val withIcon = manager.getNotification(2)
        assertNotNull(withIcon.getLargeIcon())
        assertEquals("Template App", withIcon.extras.getString("android.title"))

        NotificationHelper(3).showNotification("t", "text", server.url("/missing.png").toString(), true, null)
        awaitPosted(2)
        assertNull(manager.getNotification(3).getLargeIcon())
        server.shutdown()
    }
}
