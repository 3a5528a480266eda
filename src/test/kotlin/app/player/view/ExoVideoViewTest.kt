/*
 * Exercises ExoVideoView end to end against a WAV served by MockWebServer. It checks the overscan
 * margin on the controls, D-pad handling routed through the activity, and that the player is
 * released on stop and rebuilt at the same position on start. It also covers the
 * picture-in-picture and exit buttons, and media given before the activity's first start. The view
 * must get the lifecycle manager before the media, so that activity start and stop reach it.
 */
package app.player.view

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.datasource.idleUntil
import app.datasource.wav
import app.player.R
import com.google.android.exoplayer2.ui.PlayerView
import com.renvolia.templateapp.MainActivity
import com.renvolia.templateapp.TemplateApplication
import content.SearchableItem
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import playback.StreamBearer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExoVideoViewTest {
    @Test
    fun showsStreamWithControlsFollowsActivityAndAnswersDpadAndPip() = MockWebServer().use { server ->
        server.dispatcher = object : Dispatcher() {
            // Every path gets the same WAV body, so both streams here can load.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(wav())
        }
        val activityController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = activityController.get()
        // Declaring the feature lets the view show the PiP button and lets the activity enter
        // picture-in-picture.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        // With overscan adjustment on, the controller is given a positive left margin, which is
        // checked below.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.exo_vv_overscan_adjust, "true").build()
        val view = ExoVideoView(activity, attrs).apply { enablePipButton(true); enableExitButton(true) }
        activity.setContentView(view)
        view.init((activity.application as TemplateApplication).lifecycleManager)
        view.init(StreamBearer(server.url("/video.wav").toString(), "audio/wav"), SearchableItem.Config(), SearchableItem(), 0)
        // A positive duration means the stream has loaded.
        idleUntil { view.durationMs > 0 }
        val playerView = view.findViewById<PlayerView>(R.id.video_view)
        val controls = view.findViewById<View>(com.google.android.exoplayer2.ui.R.id.exo_controller)
        assertTrue((controls.layoutParams as ViewGroup.MarginLayoutParams).leftMargin > 0)

        // D-pad up through the activity brings the hidden controls back, with the enabled buttons.
        view.hideController()
        assertFalse(playerView.isControllerVisible)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        assertTrue(playerView.isControllerVisible)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.exo_pip).visibility)
        val root = activity.window.decorView
        // Lays out and draws the whole window at 1080 x 1920 and saves it under target, so the
        // controls can be inspected.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/exo-video-view.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // Stopping the activity releases the player; starting it again rebuilds it at the same position.
        view.seekTo(5_000)
        idleUntil { view.positionMs == 5_000L }
        // Stopping the activity must leave the PlayerView with no player.
        activityController.pause().stop()
        assertNull(playerView.player)
        activityController.start().resume()
        // After the restart the stream loads again, so the wait covers both the duration and the
        // restored position.
        idleUntil { view.durationMs > 0 && view.positionMs == 5_000L }
        assertNotNull(playerView.player)
        assertEquals(5_000L, view.positionMs)

        view.findViewById<View>(R.id.exo_pip).performClick()
        // Clicking PiP puts the activity into picture-in-picture mode, since the feature was
        // declared above.
        assertTrue(activity.isInPictureInPictureMode)
        view.findViewById<View>(R.id.exo_close).performClick()
        assertTrue(activity.isFinishing)
        // Releases the first view before the second scenario starts.
        view.clearDown()

        // Media set before the activity's first start still starts at its position once the start rebuilds the player.
        val created = Robolectric.buildActivity(MainActivity::class.java).create()
        val early = ExoVideoView(created.get()).apply { init((activity.application as TemplateApplication).lifecycleManager) }
        // The 3 s start position is kept until the start builds the player, then it is applied.
        early.init(StreamBearer(server.url("/early.wav").toString(), "audio/wav"), SearchableItem.Config(), SearchableItem(), 3_000)
        created.start()
        idleUntil { early.durationMs > 0 && early.positionMs == 3_000L }
        early.clearDown()
    }
}
