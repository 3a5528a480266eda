/*
 * Shares two helpers with other tests and checks PlaybackController on three inputs: an HTTP
 * stream with custom headers, a local raw file, and a failing or offline source. idleUntil
 * advances the shadowed main looper until a condition holds, and wav builds an 8-bit silent WAV
 * body. A listener added at construction appends every PlayerEvent to `events`, and the tests read
 * it to wait for and check states and errors.
 */
package app.datasource

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import content.SearchableItem
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import playback.PlayerEvent
import playback.PlayerEvent.PlaybackState
import playback.PlayerEvent.PlayerEventType
import playback.StreamBearer
import playback.UriBearer
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Lets time pass on the shadowed clock, that the players' threads run on, until [until] holds, for [seconds] at most. */
fun idleUntil(seconds: Long = 10, until: () -> Boolean) {
    // The deadline is in wall time; each pass advances the shadowed clock by 100 ms.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!until() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(2)
    }
    // The final assert makes a timeout fail the test instead of returning quietly.
    assertTrue(until())
}

/** [seconds] of 8 kHz mono 8-bit silence as a WAV file. */
fun wav(seconds: Int = 30): Buffer {
    // One byte per sample at 8000 samples per second, so the default 30 s gives 240000 bytes.
    val pcm = 8000 * seconds
    // Only the 44-byte header goes into this buffer; the samples are written to the Buffer
    // afterwards.
    val b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
    b.put("RIFF".toByteArray()).putInt(36 + pcm).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
        .put("data".toByteArray()).putInt(pcm)
    // -128 as a signed byte is 0x80, the midpoint and so the silent value for unsigned 8-bit PCM.
    return Buffer().write(b.array()).write(ByteArray(pcm) { -128 })
}

@RunWith(RobolectricTestRunner::class)
class PlaybackControllerTest {
    private val events = mutableListOf<PlayerEvent>()
    /**
     * The headers given here are expected on every stream request; the first test checks
     * X-Station.
     */
    private val controller = PlaybackController(headers = mapOf("X-Station" to "radio1")).apply {
        addPlayerEventListener { events.add(it) }
    }

    private fun play(url: String) =
        controller.init(StreamBearer(url, "audio/wav"), SearchableItem.Config(), SearchableItem(), 0, true)

    @Test
    fun playsHttpStreamWithItsHeadersAndReportsState() = MockWebServer().use { server ->
        server.enqueue(MockResponse().setBody(wav()))
        play(server.url("/live.wav").toString())
        idleUntil { events.any { it.playbackState == PlaybackState.PLAYING } }

        // takeRequest waits up to 1 s; the header shows that the controller's headers reached the
        // server.
        assertEquals("radio1", server.takeRequest(1, java.util.concurrent.TimeUnit.SECONDS)!!.getHeader("X-Station"))
        // A short, non-live IP stream can't pause: pausing stops it.
        controller.pause()
        idleUntil { events.last().playbackState == PlaybackState.STOPPED }
        // Stopping also clears the controller's bearer.
        assertEquals(null, controller.bearer)
        controller.cleanUp()
    }

    @Test
    fun playsARawFileAndLeavesItClosed() {
        // One second of audio is written, and `use` closes the stream before playback opens the
        // file.
        val file = File.createTempFile("raw", ".wav").apply { outputStream().use { wav(1).copyTo(it) } }
        controller.init(null, UriBearer(Uri.fromFile(file), "audio/wav"), SearchableItem.Config(), SearchableItem(), 0)
        idleUntil { events.any { it.playbackState == PlaybackState.PLAYING } }
        controller.cleanUp()
        // On Linux, /proc/self/fd lists this process's open descriptors; none resolving to the
        // file shows that cleanUp closed it.
        assertTrue(File("/proc/self/fd").listFiles()!!.none { it.canonicalPath == file.canonicalPath })
    }

    @Test
    fun reportsErrorsAfterRetriesAndWhenOffline() = MockWebServer().use { server ->
        val context = RuntimeEnvironment.getApplication()
        server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = MockResponse().setResponseCode(404)
        }
        var players = 0
        controller.addInitListener(object : PlaybackController.InitListener {
            // Counts player creations: the first start plus each restart after a failure.
            override fun onPlayerInitialised(player: com.google.android.exoplayer2.ExoPlayer) { players++ }
            override fun onPlayerReleased() {}
        })
        play(server.url("/gone.mp3").toString())
        idleUntil { events.any { it.event == PlayerEventType.ERROR } }
        // Two restarts, then the third failure is reported.
        assertEquals(3, players)
        val error = events.single { it.event == PlayerEventType.ERROR }.extras!!
        // The error carries code 10 and the app's playback_error string.
        assertEquals(10, error.getInt("error_code"))
        assertEquals(context.getString(R.string.playback_error), error.getString("error_message"))

        events.clear()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the device reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        play(server.url("/gone.mp3").toString())
        // Offline, the controller reports STOPPED and then ERROR (code 6) without any idling, and
        // it creates no new player, so the count stays at 3.
        assertEquals(listOf(PlayerEventType.PLAYBACK, PlayerEventType.ERROR), events.map { it.event })
        assertEquals(PlaybackState.STOPPED, events[0].playbackState)
        assertEquals(6, events[1].extras!!.getInt("error_code"))
        assertEquals(3, players)
        controller.cleanUp()
    }
}
