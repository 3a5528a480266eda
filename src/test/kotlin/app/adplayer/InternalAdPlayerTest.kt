/*
 * Plays WAV creatives from a local MockWebServer through InternalAdPlayer and records each
 * listener callback as a string in `events`. The tests then check the callback order, the duration
 * and final status, that a seek stays within the ad, and that load errors are reported. awaitEvent
 * advances the shadowed main looper in 10 ms steps until an event with the given prefix appears,
 * or 8 s of wall time pass. The server serves only /ad.wav and answers 404 to every other path;
 * tearDown shuts it down after each test.
 */
package app.adplayer

import android.os.Looper
import app.util.AdPlayer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class InternalAdPlayerTest {
    /**
     * The listener callbacks append to this list, and awaitEvent polls it between looper steps.
     */
    private val events = mutableListOf<String>()
    private val listener = object : AdPlayer.AdPlayerListener {
        override fun onMetadata(metadataList: MutableList<AdPlayer.MetadataItem>) {}
        override fun onVideoSizeChanged(player: AdPlayer, width: Int, height: Int) {}
        // The view id is the enqueue index; a creative started through load() reports null, as the
        // last test expects.
        override fun onLoading(viewId: Int?) { events += "loading $viewId" }
        override fun onLoadingFinished(viewId: Int?) { events += "loaded $viewId" }
        override fun onError(error: String) { events += "error $error" }
        override fun onPlay() { events += "play" }
        override fun onPause() { events += "pause" }
        override fun onResume() { events += "resume" }
        override fun onVolumeChanged(volume: Float) { events += "volume $volume" }
        override fun onEnded() { events += "ended" }
        override fun onTrackChanged(trackIndex: Int) {}
        override fun onBufferingFinished() {}
        override fun onBuffering() {}
        override fun onSeekToTrackEnd(seekTo: Int) { events += "trackEnd $seekTo" }
    }
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/ad.wav") MockResponse().setBody(Buffer().write(wav())) else MockResponse().setResponseCode(404)
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    // Two seconds of silent 8 kHz mono 16-bit PCM.
    private fun wav(): ByteArray {
        // 2 s × 8000 samples per second × 2 bytes per sample = 32000 bytes of data.
        // ByteBuffer.allocate zero-fills them, and zero is silence for signed 16-bit PCM.
        val data = 32000
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data).array()
    }

    private fun awaitEvent(prefix: String) {
        val end = System.currentTimeMillis() + 8000
        while (events.none { it.startsWith(prefix) } && System.currentTimeMillis() < end) {
            // ExoPlayer's playback thread runs on the clock that idling the main looper moves.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            // The short real sleep gives the player's own threads time to run between steps.
            Thread.sleep(2)
        }
        assertTrue("$prefix in $events", events.any { it.startsWith(prefix) })
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun enqueuedAdIsLoadedAndPlayedToItsEnd() {
        val player = InternalAdPlayer()
        player.addListener(listener)
        // The volume is set before anything is enqueued, so "volume 0.0" comes first and the
        // player already reports MUTED.
        player.volume = 0f
        assertTrue(app.capability.PlayerState.MUTED in player.playerState)
        player.enqueue(server.url("/ad.wav").toString(), 0)
        player.play()
        awaitEvent("ended")
        // An exact list means no pause, resume or error callback fired along the way.
        assertEquals(listOf("volume 0.0", "loading 0", "loaded 0", "play", "ended"), events)
        // The duration comes from the media itself and matches the 2 s of data in wav().
        assertEquals(2.0, player.duration!!, 0.01)
        assertEquals(AdPlayer.Status.FINISHED, player.status())
    }

    @Test
    fun aSeekWithinTheAdStaysOnIt() {
        val player = InternalAdPlayer()
        player.addListener(listener)
        player.enqueue(server.url("/ad.wav").toString(), 0)
        player.play()
        awaitEvent("play")
        // 0.5 s lies within the 2 s ad, so the player is expected to keep playing to "ended"
        // without calling onSeekToTrackEnd.
        player.seekTo(0.5)
        awaitEvent("ended")
        assertTrue("$events", events.none { it.startsWith("trackEnd") })
    }

    @Test
    fun afterALoadErrorTheNextCreativeIsDequeuedAndAResetPlaysANewOne() {
        val player = InternalAdPlayer()
        player.cacheAssetsHint = false
        player.addListener(listener)
        player.enqueue(server.url("/missing.wav").toString(), 0)
        player.enqueue(server.url("/ad.wav").toString(), 1)
        // Waits for the 404 on /missing.wav at index 0 to surface as an ExoPlayer error.
        awaitEvent("error ExoPlayer")
        player.dequeue(1)
        // After dequeue(1), only the failed creative is left in the playlist.
        assertEquals(listOf(server.url("/missing.wav").toString()), player.playlist.map { it.urlString })
        events.clear()
        // reset clears the player so that index 0 can be filled by a new creative that plays
        // through.
        player.reset()
        player.enqueue(server.url("/ad.wav").toString(), 0)
        player.play()
        awaitEvent("ended")
        // Error entries are left out; the other callbacks must match a clean play in order.
        assertEquals(listOf("loading 0", "loaded 0", "play", "ended"), events.filter { !it.startsWith("error") })
    }

    @Test
    fun aMissingCreativeIsReportedAsError() {
        val player = InternalAdPlayer()
        player.cacheAssetsHint = false
        player.enqueueEnabledHint = false
        player.addListener(listener)
        player.load(server.url("/missing.wav").toString())
        awaitEvent("error")
        // load() with the enqueue hint off reports loading with a null view id. The error message
        // names the failed URL, and anything after " with " is cut off before comparing.
        assertEquals(listOf("loading null", "error ExoPlayer failed to load media: ${server.url("/missing.wav")}"), events.take(2).map { it.substringBefore(" with ") })
    }
}
