/*
 * Checks the Glide-backed image requests against a local MockWebServer. Covered are loading into
 * an ImageView, falling back to an error image, reporting failure to a callback, and a blocking
 * download that yields a content URI. Loads finish on the main thread, so waitFor keeps idling the
 * main looper until a condition holds. The server's queued responses are consumed strictly in
 * request order, so the enqueue order must match the order of the requests below.
 */
package image

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.widget.ImageView
import app.glide.ImageRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.renvolia.templateapp.MainActivity
import imageloader.LoadCallback
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageRequestTest {
    /**
     * Builds a 7x5 PNG in memory as a response body; the 7 pixel width is what the check at 479
     * looks for.
     */
    private fun png() = Buffer().write(ByteArrayOutputStream().also {
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray())

    private fun waitFor(check: () -> Boolean) {
        // The 5000 ms limit bounds the loop; the final assertTrue fails the test if the condition
        // still does not hold by then.
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(check())
    }

    @Test
    fun loadsIntoAViewOrACallbackFallsBackToTheErrorImageAndDownloadsToAContentUri() {
        // The order is: the first image succeeds, the next two requests (both for missing.png) get
        // 404, and the fourth, the download, succeeds. MockWebServer ignores the path when
        // choosing a queued response.
        val server = MockWebServer().apply {
            enqueue(MockResponse().setBody(png()))
            repeat(2) { enqueue(MockResponse().setResponseCode(404)) }
            enqueue(MockResponse().setBody(png()))
            // Port 0 binds any free port on the loopback address.
            start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shown = ImageView(activity)
        server.url("/art.png").toString().loadImage(ImageRequestBuilder).setMaxWidth(7).setMaxHeight(5).load(shown)
        // The loaded image appears as layer 1 of a TransitionDrawable, and a width of 7 shows it
        // is the served bitmap.
        waitFor { ((shown.drawable as? TransitionDrawable)?.getDrawable(1) as? BitmapDrawable)?.bitmap?.width == 7 }

        val missing = ImageView(activity)
        server.url("/missing.png").toString().loadImage(ImageRequestBuilder)
            .setErrorImageRes(android.R.drawable.star_on).setMaxWidth(7).setMaxHeight(5).load(missing)
        // After the 404 the ImageView shows the star_on error resource as a BitmapDrawable.
        waitFor { missing.drawable is BitmapDrawable }
        // The callback form with only an error image resource hears of the failure.
        var failure: Exception? = null
        server.url("/missing.png").toString().loadImage(ImageRequestBuilder).setErrorImageRes(android.R.drawable.star_on)
            .load(activity, object : LoadCallback {
                override fun onResourceReady(resource: Drawable) = true
                // The callback records the exception and returns true.
                override fun onException(e: Exception) = true.also { failure = e }
            })
        waitFor { failure != null }

        var uri: android.net.Uri? = null
        // loadBlocking runs on a separate thread, and join() makes the URI visible before the
        // check.
        thread { uri = ImageRequestBuilder.newInstance().loadBlocking(activity, server.url("/share.png").toString()) }.join()
        // The URI is expected under the app's images content authority, in the images path.
        assertTrue(uri.toString().startsWith("content://com.renvolia.templateapp.images/images/"))
        // The download's options stay its own: later requests keep the default disk cache strategy.
        assertEquals(DiskCacheStrategy.AUTOMATIC, Glide.with(activity.applicationContext).asDrawable().diskCacheStrategy)
        server.shutdown()
    }
}
