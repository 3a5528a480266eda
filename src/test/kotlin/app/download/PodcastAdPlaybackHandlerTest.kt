/*
 * Runs the app's podcast ad manager end to end under Robolectric against a local MockWebServer.
 * Ads are added as InlineAd data, prepared and played, while the manager's listener collects event
 * types and error messages in events. The dispatcher logs each request in requests and chooses the
 * reply by path: MP3 bytes, an interactive creative, u-law WAV audio whose length depends on a
 * /low- prefix, or an empty response. start builds MainActivity, fakes a Wi-Fi network, lets Room
 * bind its invalidation service and raises the media volume before the listener is registered. The
 * waits move the main looper clock and sleep briefly so the player threads and the server can
 * progress.
 */
package app.download

import ad.manager.settings.AdManager
import ad.manager.settings.AdManagerListener
import adbase.Ad
import adbase.AdEvent2
import adbase.AdEvent2.AdEventType.AdStateEvent.*
import ads.vast.Creative
import ads.vast.Impression
import ads.vast.InLine
import ads.vast.InlineAd
import ads.vast.Linear
import ads.vast.MediaFile
import ads.vast.MediaFiles
import ads.vast.TrackingEvent
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.room.MultiInstanceInvalidationService
import app.adplayer.InternalAdPlayer
import app.ads.impl.AdDataImpl
import app.rad.events.closeStore
import com.renvolia.templateapp.MainActivity
import com.renvolia.templateapp.TemplateApplication
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import ad.manager.settings.AdManagerSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import quality.QualityLevel
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.Collections
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.View
import app.ads.video.AdVideoModelImpl
import app.ads.video.AdVideoPlayer
import app.capability.PlayerState
import app.util.AdPlayer
import ads.vast.VideoClicks
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import java.lang.reflect.Proxy
import videostate.VideoState

/** [seconds] of 8 kHz mono u-law, which this host has no decoder for, so a player's clock runs as time passes, as on a device. */
fun mulawWav(seconds: Int): ByteArray = ByteBuffer.allocate(44 + 8000 * seconds).order(ByteOrder.LITTLE_ENDIAN)
    .put("RIFF".toByteArray()).putInt(36 + 8000 * seconds).put("WAVEfmt ".toByteArray()).putInt(16).putShort(7).putShort(1)
    .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(8000 * seconds).array()

/** Moves the main looper's clock on in small steps, as time passes, until [done] or thirty seconds. */
fun idleUntil(done: () -> Boolean): Boolean {
    // The wait is capped at thirty seconds of wall time, whatever the looper clock says.
    val end = System.currentTimeMillis() + 30_000
    while (!done() && System.currentTimeMillis() < end) {
        // Steps of 10 ms keep the looper clock close to real time while the player decodes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(2)
    }
    // done() is checked once more, so a condition that became true on the last step still counts.
    // The boolean lets await turn a timeout into a failed assertion.
    return done()
}

@RunWith(RobolectricTestRunner::class)
class PodcastAdPlaybackHandlerTest {
    /**
     * The dispatcher appends from the server's threads while the test reads, so the list is
     * synchronized.
     */
    private val requests = Collections.synchronizedList(mutableListOf<String>())
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Each entry is the path, a space and the body as UTF-8. Tests match entries with
                // startsWith and read bodies with substringAfter(" ").
                requests += request.path + " " + request.body.readUtf8()
                // mp3 is read when the request arrives, so a test that sets it before the ad loads
                // decides what is served.
                return if (request.path!!.endsWith(".mp3")) MockResponse().setBody(Buffer().write(mp3))
                else if (request.path == "/creative") MockResponse().setBody(creative)
                else if (!request.path!!.endsWith(".wav")) MockResponse()
                // the ads that a test skips or extends play long enough not to end on their own before it
                else MockResponse().setBody(Buffer().write(mulawWav(if (request.path!!.startsWith("/low-")) 60 else 3)))
            }
        }
        // Port 0 on the loopback address takes a free port, which url() reads back.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    private val events = Collections.synchronizedList(mutableListOf<Any?>())
    private var mp3 = ByteArray(0)
    /**
     * The interactive creative shows an in-app notification with a Listen button, and its action 0
     * plays a media file of 3 s.
     */
    private val creative = """{"detector":{"type":"IN_APP_NOTIFICATION","params":{"buttons":["Listen"]}},
        "actions":{"0":{"type":"PLAY_MEDIA_FILE","params":{"mediaFileDuration":3}}}}"""

    /**
     * The failure message includes both logs, to show how far the ad got.
     */
    private fun await(what: String, done: () -> Boolean) = assertTrue("$what in $events $requests", idleUntil(done))

    private fun url(path: String) = "http://127.0.0.1:${server.port}$path"

    private fun start(): PodcastAdPlaybackHandler {
        // Building MainActivity creates the TemplateApplication whose podcastAdManager is under
        // test.
        val app = Robolectric.buildActivity(MainActivity::class.java).setup().get().application as TemplateApplication
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The active network is given Wi-Fi transport, so connection checks see Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        // Room's multi-instance invalidation binds to its service; Robolectric hands it the real binder
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MultiInstanceInvalidationService::class.java),
            Robolectric.setupService(MultiInstanceInvalidationService::class.java).onBind(Intent()))
        // The device's media volume is up, so muting the ad's player is what mutes it.
        app.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        // The manager is returned only after its listener is set, so events holds everything from
        // the test's first call onward.
        return app.podcastAdManager.apply {
            setListener(object : AdManagerListener {
                // Only the event type is stored, so the assertions compare types. A null event
                // adds null.
                override fun onEventReceived(adManager: AdManager, event: AdEvent2?) { events += event?.type }
                override fun onEventErrorReceived(adManager: AdManager, ad: Ad?, error: Error) { events += error.message }
            })
        }
    }

    @After
    fun tearDown() {
        // Tests share one process, so the store and the server are closed after each test.
        closeStore()
        server.shutdown()
    }

    @Test
    fun podcastAdPlaysThroughItsJobsAndItsRadEventsAreUploaded() {
        val manager = start()
        // The RAD has one adStart event at time zero and sends its tracking to /rad on this
        // server.
        val rad = """{"remoteAudioData": {"podcastId": "p1", "trackingUrls": ["${url("/rad")}"],
            "events": [{"eventTime": "00:00:00.000", "label": "adStart", "adPosition": 1}]}}"""
        // The ad's MP3: an ID3v2.3 tag whose TXXX frame "RAD" holds its RAD, then three seconds of silent 32 kbps mono frames
        val txxx = byteArrayOf(0) + "RAD".toByteArray() + 0 + rad.toByteArray()
        // The 20 bytes are the 10-byte ID3 header plus the 10-byte frame header. The tag size, 10
        // + txxx.size, fills only the low two of the four 7-bit syncsafe bytes, so it must stay
        // below 16384. For example, a size of 310 becomes 2 × 128 + 54, giving bytes 2 and 54.
        mp3 = ByteBuffer.allocate(20 + txxx.size + 84 * 144).put("ID3".toByteArray()).put(byteArrayOf(3, 0, 0, 0, 0, ((10 + txxx.size) shr 7).toByte(),
            ((10 + txxx.size) and 127).toByte())).put("TXXX".toByteArray()).putInt(txxx.size).putShort(0).put(txxx)
            .apply { repeat(84) { putInt(0xFFFB18C0.toInt()).put(ByteArray(140)) } }.array()
        // The ad has one impression, a 3 s linear creative from /ad.mp3, and tracking URLs for
        // mute, pause and resume at paths of the same names.
        manager.addAd(AdDataImpl("pod", InlineAd(inLine = InLine(impressions = mutableListOf(Impression(url("/impression"))),
            creatives = mutableListOf(Creative(linear = Linear(duration = 3.0,
                mediaFiles = MediaFiles(mutableListOf(MediaFile(url("/ad.mp3"), type = "audio/mpeg"))),
                trackingEvents = listOf("mute", "pause", "resume").map { TrackingEvent(url("/$it"), event = it) }.toMutableList()))))), emptyList()))
        manager.prepare()
        manager.play()
        // The expected order puts AdStateCompleted before any pause, so this wait uses it as the
        // sign that the ad is running.
        await("started") { AdStateCompleted in events }
        manager.pause()
        await("paused") { AdStatePaused in events }
        manager.resume()
        await("resumed") { AdStateResumed in events }
        // The media volume was raised in start, so zeroing the player volume is what mutes the ad.
        // One /mute request is expected.
        manager.adPlayer.volume = 0f
        // idle runs the volume change's posted work before the wait for the ad's end.
        shadowOf(Looper.getMainLooper()).idle()
        await("ended") { AdStateIdle in events }
        assertEquals(listOf(AdStateScheduled, AdStateActivated, AdEvent2.AdEventType.Other.Prepare, AdStateStarted, AdEvent2.AdEventType.PositionEventType.PositionReachedEvent,
            AdStateCompleted, AdStatePaused, AdStateResumed), events.take(8))
        assertTrue("$events", events.containsAll(AdEvent2.AdEventType.PositionEventType.defaultPositions()))
        // The list ends with Skippable and then Idle once the 3 s ad finishes.
        assertEquals(listOf(AdStateSkippable, AdStateIdle), events.takeLast(2))
        assertEquals(1, requests.count { it.startsWith("/impression") })
        // Each tracking URL must be requested exactly once.
        assertEquals(listOf(1, 1, 1), listOf("/mute", "/pause", "/resume").map { path -> requests.count { it.startsWith(path) } })

        // The stored RAD event goes out with the next flush, a minute on, and its upload a second after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // The real-time sleep lets the background upload work run.
        Thread.sleep(1500)
        // Each poll moves the clock a further 10 s until the /rad request shows up.
        await("uploaded") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); requests.any { it.startsWith("/rad") } }
        val session = JSONObject(requests.first { it.startsWith("/rad") }.substringAfter(" ")).getJSONArray("audioSessions").getJSONObject(0)
        assertEquals("p1", session["podcastId"])
        // The uploaded event must keep the label, position and time given in rad.
        assertEquals(listOf("adStart", 1, "00:00:00.000"), session.getJSONArray("events").getJSONObject(0).let { listOf(it["label"], it.getInt("adPosition"), it["eventTime"]) })
    }

    @Test
    fun publicAdManagerPlaysPausesResumesSkipsAndResetsWithItsSettings() {
        val manager = start()
        // Low asset quality should pick the 100 kbps file of each ad.
        manager.adManagerSettings = AdManagerSettings.Builder(manager.adPlayer, assetQuality = QualityLevel.LOW).build()
        // Each ad offers a 2000 kbps high file and a 100 kbps low file. The low files last 60 s,
        // so a1 is still playing when it is skipped.
        for (name in listOf("a1", "a2")) manager.addAd(AdDataImpl(name, InlineAd(inLine = InLine(creatives = mutableListOf(
            Creative(linear = Linear(duration = 3.0, mediaFiles = MediaFiles(listOf(2000 to "high", 100 to "low")
                .map { (kbps, quality) -> MediaFile(url("/$quality-$name.wav"), bitrate = kbps, type = "audio/wav") }.toMutableList())))))), emptyList()))
        manager.prepare()
        manager.play()
        await("started") { AdStateCompleted in events }
        manager.pause()
        await("paused") { AdStatePaused in events }
        manager.resume()
        await("resumed") { AdStateResumed in events }
        manager.skipAd()
        // A second AdStateCompleted means a2 has started after the skip.
        await("second ad") { events.count { it == AdStateCompleted } == 2 }
        manager.reset()
        // Position events are filtered out, so the list holds only state events and Prepare.
        assertEquals(listOf(AdStateScheduled, AdStateScheduled, AdStateActivated, AdEvent2.AdEventType.Other.Prepare, AdStateStarted, AdStateCompleted,
            AdStatePaused, AdStateResumed, AdStateSkipped, AdStateSkippable, AdStateIdle, AdStateStarted, AdStateCompleted,
            AdStateSkippable, AdStateIdle, AdStateDeactivated), events.filter { it !is AdEvent2.AdEventType.PositionEventType })
        // Only the two low files were requested, each with an empty body. No high file and no
        // other URL was fetched.
        assertEquals(listOf("/low-a1.wav ", "/low-a2.wav "), requests.toList())
        // reset leaves the manager with no ads.
        assertEquals(emptyList<Any>(), manager.ads)
    }

    @Test
    fun playMediaActionPlaysTheExtensionAndTheAdGoesOn() {
        val manager = start()
        // The int ad has a 60 s low file and the interactive creative, and ext, added as an
        // extension, plays /ext.wav.
        for ((name, files) in listOf("int" to MediaFiles(mutableListOf(MediaFile(url("/low-int.wav"), type = "audio/wav")),
            interactiveCreativeFileList = mutableListOf(url("/creative"))), "ext" to MediaFiles(mutableListOf(MediaFile(url("/ext.wav"), type = "audio/wav")))))
            manager.addAd(AdDataImpl(name, InlineAd(inLine = InLine(creatives = mutableListOf(Creative(linear = Linear(duration = 60.0, mediaFiles = files))))),
                emptyList(), isExtension = name == "ext"))
        manager.prepare()
        manager.play()
        val listen = ArrayList<View>()
        // Each poll searches the latest dialog for views showing Listen, and findViewsWithText
        // collects them into listen.
        await("asked") { ShadowDialog.getLatestDialog()?.window?.decorView?.findViewsWithText(listen, "Listen", View.FIND_VIEWS_WITH_TEXT); listen.isNotEmpty() }
        // Clicking Listen triggers the creative's PLAY_MEDIA_FILE action.
        listen.single().performClick()
        await("resumed after the extension") { AdStateResumed in events }
        // After the extension, the ad player is playing again, and /ext.wav must have been
        // requested.
        assertTrue(manager.adPlayer.status() == AdPlayer.Status.PLAYING && requests.any { it.startsWith("/ext.wav") })
        // adsList holds only int, and the extension is not listed.
        assertEquals(listOf("int"), manager.adsList.map { it.id })
        manager.reset()
        // Unlike the skip test, no AdStateSkipped appears, and int ends normally after the
        // extension.
        assertEquals(listOf(AdStateScheduled, AdStateScheduled, AdStateActivated, AdEvent2.AdEventType.Other.Prepare, AdStateStarted, AdStateCompleted,
            AdStatePaused, AdStateResumed, AdStateSkippable, AdStateIdle, AdStateDeactivated), events.filter { it !is AdEvent2.AdEventType.PositionEventType })
    }

    @Test
    fun videoAdPlaysOnItsViewsModel() {
        val manager = start()
        // Video view id 7 matches the model created below with id 7.
        manager.adManagerSettings = AdManagerSettings.Builder(manager.adPlayer, videoViewId = 7).build()
        val heard = Collections.synchronizedList(mutableListOf<String>())
        val model = AdVideoModelImpl(7)
        // The dynamic proxy implements every listener method. It logs the method name and the
        // arguments after the first, and asserts that the first argument is the view id 7.
        model.setListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AdVideoPlayer.VideoEventListener::class.java)) { _, m, args ->
            heard += m.name + args.drop(1).joinToString("") { " $it" }.also { assertEquals(7, args[0]) }
        } as AdVideoPlayer.VideoEventListener)
        model.initializeModel()
        // The SurfaceTexture backs a Surface for the model to render into.
        val surface = Surface(SurfaceTexture(0))
        model.setSurface(surface)
        model.setAdVideoState(VideoState.FULLSCREEN)
        // ExoPlayer tells its surface size only when it lets go of the surface it renders into.
        val player = InternalAdPlayer::class.java.getDeclaredField("player").apply { isAccessible = true }.get(manager.adPlayer) as ExoPlayer
        // Any surface size report logs "surface cleared", which marks when the player lets go of
        // the surface.
        player.addListener(object : Player.Listener { override fun onSurfaceSizeChanged(width: Int, height: Int) { heard += "surface cleared" } })
        // u-law audio stands for the video's media: ExoPlayer here has no video decoder to report a picture size either
        manager.addAd(AdDataImpl("vid", InlineAd(inLine = InLine(creatives = mutableListOf(Creative(linear = Linear(duration = 3.0,
            mediaFiles = MediaFiles(mutableListOf(MediaFile(url("/video.wav"), type = "video/mp4"))),
            videoClicks = VideoClicks(clickThrough = url("/landing"))))))), emptyList()))
        manager.prepare()
        manager.play()
        await("started") { "onVideoStarted" in heard }
        assertTrue(PlayerState.FULLSCREEN in manager.adPlayer.playerState)
        await("ended") { "onVideoEnded" in heard }
        model.cleanupModel()
        surface.release()
        // The surface is released before onVideoEnded, and the click-through URL is set only while
        // the ad plays and is null before and after.
        assertEquals(listOf("onVideoClickThroughChanged null", "onVideoSizeChanged 0 0", "onVideoPlayStateChanged IDLE", "onInitializationFinished",
            "onVideoPlayStateChanged IDLE", "onVideoClickThroughChanged ${url("/landing")}", "onVideoStarted", "onVideoPlayStateChanged PLAYING", "onVideoClickThroughChanged null",
            "surface cleared", "onVideoEnded", "onVideoPlayStateChanged IDLE", "onCleanupFinished"), heard.toList())
    }
}
