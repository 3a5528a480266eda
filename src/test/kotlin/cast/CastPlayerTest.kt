/*
 * Drives CastPlayer through a whole receiver session using the Cast framework under Robolectric.
 * Audio comes from a mock server whose dispatcher streams a long station file slowly and a short
 * episode file at once. The first test connects a session, plays the live station and then an
 * on-demand episode, and checks the media info sent to the receiver. It also covers pause, seek,
 * mute and playback speed limits, then disconnection and cleanUp. The second test checks that
 * asInterface on a stub's own binder returns that same local object. Player events are collected
 * into a list that the assertions read back.
 */
package cast

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import app.core.AppCore
import app.datasource.idleUntil
import app.datasource.wav
import cast.session.CastContextStub
import cast.session.IContextCallbacks
import cast.session.IDiscoveryService
import cast.session.SessionManager
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.renvolia.framework.player.PlayerController
import content.SearchableItem
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import playback.PlayableService
import playback.PlayerEvent
import playback.PlayerEvent.PlaybackState
import playback.PlayerEvent.PlayerEventType
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CastPlayerTest {
    @Test
    fun theCurrentStationAndAnEpisodePlayOnAReceiverSession() = MockWebServer().use { server ->
        server.dispatcher = object : Dispatcher() {
            // The station streams in real time, at twice its rate; the episode comes at once.
            override fun dispatch(request: RecordedRequest) = if ("episode" in request.path!!) MockResponse().setBody(wav(1))
                else MockResponse().setBody(wav(120)).throttleBody(4_000, 250, TimeUnit.MILLISECONDS)
        }
        val app = RuntimeEnvironment.getApplication()
        // Registers an enabled package under the Play services name before the shared CastContext
        // is requested below.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
        })
        val events = mutableListOf<PlayerEvent>()
        val player = CastPlayer()
        player.addPlayerEventListener { events.add(it) }
        val sessions = CastContext.getSharedInstance(app).sessionManager
        fun states() = events.filter { it.event == PlayerEventType.PLAYBACK }.map { it.playbackState }
        fun status() = sessions.currentCastSession!!.remoteMediaClient!!.mediaStatus!!

        // With no session yet, play() emits no event at all.
        player.play()
        assertTrue(events.isEmpty())

        // No idling happens between starting the session and checking it, so the connect event and
        // isConnected are expected to change synchronously.
        sessions.startSession()
        assertEquals(PlayerEventType.CAST_DEVICE_CONNECTED, events.last().event)
        assertTrue(player.isConnected)

        val station = AppCore.getCurrentStation()!!
        station.hqStream = server.url("/radio1/hq.wav").toString()
        // The station's hq stream is replaced first, so the bearer built here points at the mock
        // server's throttled WAV.
        val bearer = PlayerController.bearerFactory!!.getHQIPBearerForStation(station, AppCore.getAdvert())!!
        player.play(bearer, SearchableItem.Config(), station, 0)
        idleUntil(30) { player.playbackState == PlaybackState.PLAYING }
        with(status().mediaInfo!!) {
            // Live station media is sent as a live stream with content type audio/mpeg, the AAC
            // HLS segment format and an empty title, even though the file served is WAV.
            assertEquals(listOf(station.hqStream, "audio/mpeg", MediaInfo.STREAM_TYPE_LIVE, HlsConfig.AAC, ""),
                listOf(contentId, contentType, streamType, hlsSegmentFormat, metadata!!.getString(MediaMetadata.KEY_TITLE)))
        }

        player.pause()
        idleUntil(30) { states().last() == PlaybackState.PAUSED }
        // Read off the main thread, busy for a while, the state and position wait for its answer.
        var read: List<Any>? = null
        // The 500 ms sleep leaves the main looper unserviced while the reader runs. idleUntil then
        // lets the main thread answer, and the reader thread finishes.
        val reader = thread(isDaemon = true) { read = listOf(player.positionMs, player.playbackState) }
        Thread.sleep(500)
        idleUntil(30) { !reader.isAlive }
        // the paused receiver may still be filling its buffer
        assertTrue(read!![1] in listOf(PlaybackState.PAUSED, PlaybackState.BUFFERING))
        player.seekTo(2_000)
        player.setMute(true)
        // A request of 3x settles at a reported rate of 2.0, and the later request of 0.25 comes
        // back as 0.5, so speed is held between those two bounds.
        player.playbackSpeed = 3f
        idleUntil(30) { status().playbackRate == 2.0 }
        // The position reads back the 2,000 ms seek, and the receiver's status reports mute.
        assertEquals(listOf(2_000L, true), listOf(player.positionMs, status().isMute))
        player.playbackSpeed = 0.25f
        idleUntil(30) { player.playbackSpeed == 0.5f }

        val episode = object : PlayableService {
            override val title = "Episode 1"
            override val description = "Radio 1"
            override val imageUrl = "http://127.0.0.1/e1.png"
            override val duration = 1_000L
        }
        val od = PlayerController.bearerFactory!!.getODIPBearerFor(server.url("/episode.wav").toString(), "audio/wav", false, null)!!
        // Setting "ts" in the bearer's extras overrides the segment format the receiver gets, as
        // the media-info check below shows.
        od.extras!![HlsConfig.EXTRA_CC_HLS_SEGMENT_FORMAT] = "ts"
        player.play(od, SearchableItem.Config(), episode, 0)
        // The one-second episode is served without throttling, so playback reaches COMPLETE.
        idleUntil(30) { events.any { it.event == PlayerEventType.COMPLETE } }
        with(status().mediaInfo!!) {
            assertEquals(listOf(MediaInfo.STREAM_TYPE_BUFFERED, "ts", "Episode 1", "Radio 1", "http://127.0.0.1/e1.png"),
                listOf(streamType, hlsSegmentFormat, metadata!!.getString(MediaMetadata.KEY_TITLE),
                    metadata!!.getString(MediaMetadata.KEY_ARTIST), metadata!!.images.single().url.toString()))
        }

        sessions.endCurrentSession(true)
        // Ending the session emits one last PLAYBACK event before the disconnect event.
        assertEquals(listOf(PlayerEventType.PLAYBACK, PlayerEventType.CAST_DEVICE_DISCONNECTED), events.takeLast(2).map { it.event })
        assertFalse(player.isConnected)
        assertNull(sessions.currentCastSession)
        val count = events.size
        player.play()
        // After disconnection, play() adds no events.
        assertEquals(count, events.size)
        // Once cleaned up, the player no longer follows the sessions.
        player.cleanUp()
        sessions.startSession()
        assertFalse(player.isConnected)
    }

    @Test
    fun aLocalCastContextIsFoundThroughItsBinder() {
        val local = object : CastContextStub() {
            override fun setCallback(callbacks: IContextCallbacks?) {}
            override fun getVersion() = 1
            override fun getExtras() = Bundle()
            override fun getSessionManager(): SessionManager? = null
            override fun getDiscovery(): IDiscoveryService? = null
            override fun setRecording(recording: Boolean) {}
            override fun sendMessage(namespace: String?, args: MutableMap<Any?, Any?>?) {}
        }
        // asInterface on a local binder returns the same object rather than a proxy.
        assertSame(local, CastContextStub.asInterface(local.asBinder()))
    }
}
