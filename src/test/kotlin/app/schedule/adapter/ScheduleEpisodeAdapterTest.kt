/*
 * Renders three schedule rows, on air, played and catch-up, through ScheduleEpisodeAdapter in a
 * RecyclerView. Art and audio come from MockWebServer. It checks each row's art with its fallback
 * to the feature image, its labels, progress and button visibility. It also checks that the play
 * button drives PlayerController and that a row tap reaches the selection listener. Glide is torn
 * down after the test because its state would otherwise outlive the test's application.
 */
package app.schedule.adapter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppCore
import app.download.mulawWav
import com.renvolia.framework.player.PlayerController
import com.renvolia.templateapp.MainActivity
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.startup.Startup
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import playback.PlayerEvent.PlaybackState
import playback.PlayerEvent.PlayerEventType
import playback.PlayerEventListener
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date

/** A 16 x 10 PNG of one [color]. */
fun png(color: Int) = MockResponse().setBody(Buffer().write(ByteArrayOutputStream().also {
    // Fills the whole bitmap with one colour, so any pixel identifies the image.
    Bitmap.createBitmap(16, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        .compress(Bitmap.CompressFormat.PNG, 100, it)
}.toByteArray()))

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScheduleEpisodeAdapterTest {
    // Advances the main looper 10 ms at a time, with short real sleeps, for up to 30 s. It returns
    // quietly on timeout, so the assertions that follow report any failure.
    private fun idleUntil(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(2)
        }
    }

    // Glide's cross-fade shows the loaded image as layer 1 of a TransitionDrawable. Its top-left
    // pixel gives the colour, or null while nothing has loaded.
    private fun ImageView.shownColor() =
        ((drawable as? TransitionDrawable)?.getDrawable(1) as? BitmapDrawable)?.bitmap?.getPixel(0, 0)

    /** Glide outlives the test's application otherwise. */
    @After
    fun tearDown() = Glide.tearDown()

    @Test
    fun rowsShowTheirProgrammesAndReachTheListenerAndThePlayer() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/onair.png" -> png(Color.BLUE)
                "/feature.png" -> png(Color.GREEN)
                // u-law plays by the clock here (PCM as fast as it loads), so it plays on while the test runs
                "/catchup.wav" -> MockResponse().setBody(Buffer().write(mulawWav(300)))
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The on-air episode spans from an hour before now to an hour after, so its progress is at
        // half, 50.
        val now = System.currentTimeMillis()
        val hour = 3_600_000L
        val audio = server.url("/catchup.wav").toString()
        val onAir = Episode("Breakfast", server.url("/onair.png").toString(), now - hour, now + hour)
        // This past episode's art URL gets 404, and the catch-up episode has no art URL, so both
        // fall back to the feature image.
        val played = Episode("Late Show", server.url("/missing.png").toString(), now - 4 * hour, now - 3 * hour, audio, "audio/wav")
        val catchUp = Episode("Drive", null, now - 3 * hour, now - 2 * hour, audio, "audio/wav")
        val feature = Startup.Station.Feature(imageUrl = server.url("/feature.png").toString())
        val selected = mutableListOf<Episode>()
        val states = mutableListOf<PlaybackState?>()
        // Records only playback events, so states.last() is the newest playback state.
        PlayerController.addPlayerEventListener(PlayerEventListener { if (it.event == PlayerEventType.PLAYBACK) states.add(it.playbackState) })

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = ScheduleEpisodeAdapter(activity, AppCore.getStrings()!!, activity, listOf(onAir, played, catchUp),
            object : ScheduleEpisodeAdapter.OnEpisodeSelectedListener {
                override fun onEpisodeSelected(item: Episode) { selected.add(item) }
            }, feature)
        activity.setContentView(list)
        fun row(i: Int) = (list.findViewHolderForAdapterPosition(i) as ScheduleEpisodeAdapter.EpisodeItemViewHolder).binding
        // Waits until all three rows are bound and every row shows loaded art.
        idleUntil { list.findViewHolderForAdapterPosition(2) != null && (0..2).all { row(it).imgVwArt.shownColor() != null } }

        row(1).imgBtnPlay.performClick()
        idleUntil { states.lastOrNull() == PlaybackState.PLAYING }
        // Playing a row makes its episode the player's current service.
        assertSame(played, PlayerController.getCurrentService())
        assertEquals(PlaybackState.PLAYING, states.last())
        assertEquals("NOW PLAYING", row(1).txtVwNowPlaying.text)
        // Tapping a row's wrapper reports that episode to the selection listener.
        row(2).lytScheduleRowWrapper.performClick()
        assertEquals(listOf(catchUp), selected)

        val time = SimpleDateFormat("HH:mm")
        // The subtitle is the start and end time in HH:mm, in the default time zone, as the test
        // formats it.
        assertEquals(listOf("Breakfast", "${time.format(Date(now - hour))} - ${time.format(Date(now + hour))}", "ON AIR", 50),
            listOf(row(0).txtVwTitle.text, row(0).txtVwSubTitle.text, row(0).txtVwNowPlaying.text, row(0).progPanelShowProgress.progress))
        // The on-air row shows ON AIR and the playing row shows NOW PLAYING, while the idle
        // catch-up row hides the label.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), (0..2).map { row(it).txtVwNowPlaying.visibility })
        // The on-air row has no play button, while the two past rows with audio do.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.VISIBLE), (0..2).map { row(it).imgBtnPlay.visibility })
        // The row's own art, else the feature's (its art missing at the server, or not named).
        assertEquals(listOf(Color.BLUE, Color.GREEN, Color.GREEN), (0..2).map { row(it).imgVwArt.shownColor() })

        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the art's cross-fade
        // Drawn again after the cross-fade, so the saved image shows the art fully faded in.
        root.draw(Canvas(bitmap))
        File("target/schedule-rows.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // Toggled while it plays, the player stops it (it pauses only long live windows): the label goes.
        row(1).imgBtnPlay.performClick()
        idleUntil { row(1).txtVwNowPlaying.visibility == View.INVISIBLE }
        // The recorded states are the failure message, so a wrong ending shows the whole sequence.
        assertEquals(states.toString(), PlaybackState.STOPPED, states.last())
        server.shutdown()
    }
}
