/*
 * Works on AppCore's startup station through PlayerBearerProvider and PlayerController. It checks
 * the HQ, LQ and on-demand bearers with their ad tags, the headers and stream cookie sent to a
 * MockWebServer, the login repository chosen at start, and the playback states reported while the
 * station plays. `station` reads the current station on every access, and the tests point its
 * hqStream at a local server. idleUntil and wav come from the datasource tests.
 */
package app.core

import app.datasource.idleUntil
import app.datasource.wav
import app.player.PlayerBearerProvider
import appcontext.AppStateHolder
import com.renvolia.framework.player.PlayerController
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.startup.Startup
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import playback.PlayerEvent.PlaybackState
import playback.PlayerEvent
import playback.PlayerEventListener
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppCoreTest {
    /**
     * The !! assumes startup has already set a current station.
     */
    private val station get() = AppCore.getCurrentStation()!!

    @Test
    fun bearersForTheStartupStationAndAnItem() {
        val advert = AppCore.getAdvert()!!
        val hq = PlayerBearerProvider.getHQIPBearerForStation(station, advert) as Startup.Station.StationStream
        // The HQ bearer carries the station's HQ URL and MIME type, the advert's live ad tag under
        // "ad_tag_url", and a playout feed delay of 5000.
        assertEquals(listOf(station.hqStream, station.hqMimeValue, advert.liveAdTag, 5000L),
            listOf(hq.mediaUrl, hq.mimeType, hq.extras["ad_tag_url"], hq.playoutFeedDelay))
        // A null advert still gives an LQ bearer for the startup station.
        assertEquals(station.lqStream, PlayerBearerProvider.getLQIPBearerForStation(station, null)!!.mediaUrl)

        val od = PlayerBearerProvider.getODIPBearerFor("http://127.0.0.1/e1.mp3", "audio/mpeg", true, advert) as ODItem.ODStream
        assertEquals(listOf("http://127.0.0.1/e1.mp3", advert.onDemandAdTag, true),
            listOf(od.mediaUrl, od.extras["ad_tag_url"], od.persistPlaybackPosition))

        // An on-demand bearer needs both a URL and a MIME type; with either one null, the result
        // is null.
        assertNull(PlayerBearerProvider.getODIPBearerFor(null, "audio/mpeg", false, advert))
        assertNull(PlayerBearerProvider.getODIPBearerFor("http://127.0.0.1/e1.mp3", null, false, advert))
        // A station built with only lqStream set gives no LQ bearer.
        assertNull(PlayerBearerProvider.getLQIPBearerForStation(Startup.Station(lqStream = "http://127.0.0.1/lq"), advert))
    }

    @Test
    fun stationHeadersAndStreamCookieReachTheServer() = MockWebServer().use { server ->
        val cookies = ArrayDeque(listOf("sid=1; Max-Age=5; Path=/"))
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(wav())
                .apply { cookies.removeFirstOrNull()?.let { setHeader("Set-Cookie", it) } }
        }
        station.hqStream = server.url("/radio1/hq.wav").toString()
        val settings = AppStateHolder.getInstance().appSettings
        // Remembers the request count, plays, waits for a new request to arrive, then takes the
        // next recorded request.
        fun playAndTake(): RecordedRequest {
            val count = server.requestCount
            station.play()
            idleUntil(30) { server.requestCount > count }
            return server.takeRequest(1, TimeUnit.SECONDS)!!
        }

        val first = playAndTake()
        assertEquals(listOf("TemplateApp/1.0"), first.headers.values("User-Agent"))
        assertEquals("https://com.renvolia.templateapp/", first.getHeader("Referer"))
        assertNull(first.getHeader("Cookie"))
        // The cookie is expected to be saved in app settings under a key built from the stream
        // path's station name before the next play.
        idleUntil(30) { settings.contains("radio1_stream_cookie") }

        // Sent back as name=value while it lives; once its Max-Age has passed it is dropped, not sent.
        assertEquals("sid=1", playAndTake().getHeader("Cookie"))
        // Six real seconds outlast the cookie's Max-Age of 5.
        Thread.sleep(6000)
        assertNull(playAndTake().getHeader("Cookie"))
        // An expired cookie is removed from settings as well as left out of the request.
        idleUntil(30) { !settings.contains("radio1_stream_cookie") }
        assertNull(settings.getString("radio1_stream_cookie", null))
    }

    @Test
    fun loginRepoPickedAtStart() {
        assertSame(dx.DefaultLoginRepo, AppCore.loginRepo)
    }

    @Test
    fun currentStationPlaysAndReportsItsStates() = MockWebServer().use { server ->
        server.enqueue(MockResponse().setBody(wav()))
        station.hqStream = server.url("/radio1/hq.wav").toString()
        val states = mutableListOf<PlaybackState?>()
        PlayerController.addPlayerEventListener(PlayerEventListener {
            if (it.event == PlayerEvent.PlayerEventType.PLAYBACK) states.add(it.playbackState)
        })

        AppCore.getCurrentStation()?.play()
        idleUntil(30) { PlaybackState.PLAYING in states }
        assertSame(station, PlayerController.getCurrentService())
        // distinct keeps the first-seen order, so STOPPED must come before BUFFERING, and
        // BUFFERING before PLAYING.
        assertEquals(listOf(PlaybackState.STOPPED, PlaybackState.BUFFERING, PlaybackState.PLAYING), states.distinct())
    }
}
