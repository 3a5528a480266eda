/*
 * Runs AdManager and an AdBreakManager break against a local MockWebServer and checks the ad
 * events, the measurement session's events and the tracking URLs that reach the server. The server
 * serves WAV bodies for media paths, 404 for /missing.wav, and an empty 200 for everything else,
 * and it records every request path. `ad` builds an inline VAST ad whose impression, error and
 * tracking URLs sit under the ad's own path and carry macros, so the expanded values can be read
 * back from those paths. The first test checks that only the newly inserted ad is reported after
 * re-activation; the second plays a four-ad break and checks the order, count and timing of every
 * event.
 */
package app.admanager

import adbase.AdBaseManager
import adbase.AdBaseManagerListener
import adbase.AdEvent2
import adbase.AdEvent2.AdEventType.AdStateEvent.*
import adbase.AdEvent2.AdEventType.PositionEventType.*
import adbreak.AdBreakManager
import ads.vast.Creative
import ads.vast.Impression
import ads.vast.InLine
import ads.vast.InlineAd
import ads.vast.Linear
import ads.vast.MediaFile
import ads.vast.MediaFiles
import ads.vast.TrackingEvent
import android.media.AudioManager
import app.ads.impl.AdDataImpl
import app.cylalix.CylalixTrackingModel
import com.obleno.cylalix.plugin.CylalixPlugin
import app.download.idleUntil
import app.download.mulawWav
import com.renvolia.templateapp.MainActivity
import macro.MacroContext
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pal.PalNonceHandler
import java.net.InetAddress
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    /**
     * The server's dispatcher threads write to this list while the test thread reads it, hence the
     * synchronized wrapper.
     */
    private val requests = Collections.synchronizedList(mutableListOf<String>())
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request.path!!
                return if (request.path == "/missing.wav") MockResponse().setResponseCode(404)
                else if (request.path!!.endsWith(".wav")) MockResponse().setBody(Buffer().write(mulawWav(2))) else MockResponse()
            }
        }
        // Port 0 lets the system pick a free port, which `ad` reads back through server.port.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    /**
     * The test expects [PALN], [TRANSACTIONID], [ERRORCODE], [ADPLAYHEAD] and [ADCOUNT] to be
     * expanded to the nonce, the transaction id, an error code, the play head and the ad's count.
     * The 2.0 s linear duration sets the quartile due times checked later.
     */
    private fun ad(name: String, media: String) = "http://127.0.0.1:${server.port}/$name".let { base ->
        AdDataImpl(name, InlineAd(inLine = InLine(impressions = mutableListOf(Impression("$base/impression?n=[PALN]&t=[TRANSACTIONID]")),
            errors = mutableListOf("$base/error?code=[ERRORCODE]"), creatives = mutableListOf(Creative(linear = Linear(duration = 2.0,
                mediaFiles = MediaFiles(mutableListOf(MediaFile("http://127.0.0.1:${server.port}/$media", type = "audio/wav"))),
                trackingEvents = listOf("start", "pause", "resume", "firstQuartile", "midpoint", "thirdQuartile", "complete", "mute")
                    .map { TrackingEvent("$base/$it?at=[ADPLAYHEAD]&count=[ADCOUNT]", event = it) }.toMutableList()))))), emptyList())
    }

    @Test
    fun anAdInsertedAfterTheManagerIsActivatedAgainIsTheOneReported() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val manager = AdManager()
        val ids = mutableListOf<String?>()
        manager.setListener(object : AdBaseManagerListener {
            override fun onEventReceived(adBaseManager: AdBaseManager, event: AdEvent2) { ids += event.ad?.id }
            override fun onEventErrorReceived(adBaseManager: AdBaseManager, event: AdEvent2, error: Error) {}
        })
        val player = app.adplayer.InternalAdPlayer()
        manager.activate(player)
        // Events for a1 are cleared only after the second activate, so a1 reported before that
        // point does not count against the test.
        manager.insertAd(ad("a1", "a1.wav"), 2.0, null, false)
        manager.activate(player)
        ids.clear()
        manager.insertAd(ad("a2", "a2.wav"), 2.0, null, false)
        manager.deactivate()
        server.shutdown()
        // Only a2 may be reported after re-activation; the null entry comes from events that carry
        // no ad.
        assertEquals(setOf("a2", null), ids.toSet())
    }

    @Test
    fun breakOfTwoAdsFiresEachTrackingOnceAtItsTimeInOneMeasurementSessionEachAndAFailedLastReportsAgainstItself() {
        val app = Robolectric.buildActivity(MainActivity::class.java).setup().get().application
        app.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        val events = mutableListOf<Any?>()
        // An ad with no media file is passed over, and the break goes on.
        val manager = AdBreakManager.playBreak(listOf(ad("a1", "a1.wav"), AdDataImpl("none", InlineAd(), emptyList()), ad("a2", "a2.wav"), ad("a3", "missing.wav")),
            macroContext = MacroContext(transactionId = "t1"), palNonceHandler = object : PalNonceHandler { override val nonce = "N1" })
        manager.setListener(object : AdBaseManagerListener {
            override fun onEventReceived(adBaseManager: AdBaseManager, event: AdEvent2) {
                events += event.type to event.ad?.id
                // The first ad is paused as it starts, and resumed.
                if (event.ad?.id == "a1" && event.type == AdStateCompleted) manager.adPlayer!!.pause()
                // Every pause is answered with play, which gives the AdStateResumed that follows
                // AdStatePaused in the expected order.
                if (event.type == AdStatePaused) manager.adPlayer!!.play()
            }
            override fun onEventErrorReceived(adBaseManager: AdBaseManager, event: AdEvent2, error: Error) { events += "error" to event.ad?.id }
        })
        // Muting the player as the first ad plays fires its mute tracking; the second starts muted.
        assertTrue(idleUntil { "/a1/firstQuartile" in requests.joinToString() })
        // The session is read while a1 plays, so it is a1's session, and later ads do not add to
        // its events.
        val session = (CylalixPlugin.cylalixModel as CylalixTrackingModel).cylalixTracker!!.adSession!!
        manager.adPlayer!!.volume = 0f
        // The trackings go out as their events come, so the last ad's completion may reach the server after the break ends.
        assertTrue("$events $requests", idleUntil { events.lastOrNull() == AdStateDeactivated to null && requests.count { "/complete" in it } == 2 })

        // The player reports each failed attempt to load the third ad's media; all are the third ad's.
        assertEquals(setOf("error" to "a3"), events.filter { (it as Pair<*, *>).first == "error" }.toSet())
        // With the errors checked, they are dropped so the remaining events can be compared in
        // order.
        events.removeAll { (it as Pair<*, *>).first == "error" }
        val played = listOf(AdStateScheduled, AdStateStarted, AdStateFinished, PositionReachedEvent, AdStateCompleted,
            FirstQuartile, Midpoint, ThirdQuartile, Complete, AdStateSkippable, AdStateIdle)
        // A state is sent as it changes, not again on the player's other callbacks, such as the next ad's loading;
        // the player may buffer as it goes on to the next ad.
        assertEquals(played.take(5).map { it to "a1" } + listOf(AdStatePaused to "a1", AdStateResumed to "a1") + played.drop(5).map { it to "a1" } +
            played.map { it to "a2" } + (AdStateDeactivated to null), events.filter { (it as Pair<*, *>).first !in listOf(AdStateBuffering, AdStateBufferingEnded) })
        // "start:2.0:1.0" is the session start with a duration of 2.0 and a volume of 1.0. The
        // later mute adds no session event here, and "finish" closes the session.
        assertEquals(listOf("start", "impression", "start:2.0:1.0", "pause", "resume", "firstQuartile", "midpoint", "thirdQuartile", "complete", "finish"),
            session.events.filter { !it.startsWith("loaded") && !it.startsWith("error") })
        // Sorting makes the checks independent of request arrival order; the media fetches are
        // left out.
        val tracked = requests.filter { !it.endsWith(".wav") }.sorted()
        // Each played ad fires its impression once, with both macros filled in. a3's error URL is
        // expected with code 400 even though the server answered 404, and the ad with no media
        // sends nothing.
        assertEquals(listOf("/a1/impression?n=N1&t=t1", "/a2/impression?n=N1&t=t1", "/a3/error?code=400"), tracked.filter { "impression" in it || "error" in it })
        // [ADCOUNT] counts only the ads that play, so a2 is 2 even though it is third in the list,
        // after the skipped ad.
        for ((ad, count) in listOf("a1" to 1, "a2" to 2)) {
            val fired = tracked.filter { it.startsWith("/$ad/") && Regex("Quartile|midpoint|complete") in it }
            // Sorted paths put complete first; one entry per name means each quartile and complete
            // fired exactly once.
            assertEquals(listOf("complete", "firstQuartile", "midpoint", "thirdQuartile"), fired.map { it.substringAfter("/$ad/").substringBefore("?") })
            // Each quartile fires as the ad's play head passes it (the check runs every half second).
            fired.forEach {
                // The play head arrives URL-encoded as h:m:s with %3A for each colon; for example
                // 00%3A00%3A01.0 gives 0 + 0 + 1.0 = 1.0 s.
                val at = it.substringAfter("at=").substringBefore("&").split("%3A").let { (h, m, s) -> h.toInt() * 3600 + m.toInt() * 60 + s.toDouble() }
                // The quartiles fall at 25, 50 and 75 percent of the 2.0 s duration; complete is
                // expected from 1.7 s on.
                val due = mapOf("firstQuartile" to 0.5, "midpoint" to 1.0, "thirdQuartile" to 1.5, "complete" to 1.7)[it.substringAfter("/$ad/").substringBefore("?")]!!
                // The 0.8 s window leaves room for the half-second check interval after each due
                // time.
                assertTrue(it, at >= due && at < due + 0.8)
                assertTrue(it, it.endsWith("&count=$count"))
            }
        }
        // Only a1 sends mute, because the volume dropped to 0 while a1 played and a2 began muted;
        // only a1 sends pause and resume; both played ads send start.
        assertEquals(listOf("/a1/mute", "/a1/pause", "/a1/resume", "/a1/start", "/a2/start"),
            tracked.filter { Regex("/(mute|pause|resume|start)") in it }.map { it.substringBefore("?") })
        server.shutdown()
    }
}
