/*
 * Drives MainActivity under Robolectric with VIEW intents that carry deep links, and checks which
 * station and on-demand item the app picks, plays and shares. A MockWebServer answers every
 * request. Paths ending in ".wav" get a generated WAV, and any other path gets an RSS feed with
 * the single item e1. Each path is also recorded in paths. The @Before step points radio1's first
 * feed and both stations' streams at that server. The tests then wait through idleUntil, which
 * moves the main looper's clock in small steps until the app's asynchronous loading reaches the
 * state a test expects.
 */
package app.deeplink

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import app.core.AppCore
import com.renvolia.framework.player.PlayerController
import com.renvolia.templateapp.MainActivity
import com.renvolia.templateapp.core.od.ODItem
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import playback.PlayerEvent.PlaybackState
import playback.PlayerEventListener
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val base = "https://templateapp.example/link"
    /**
     * This is the ON_DEMAND/PLAY form of the link, naming station radio1, feed daily and item e1;
     * e1 matches the guid the mock feed returns, so the item can be found.
     */
    private val odLink = "$base/ON_DEMAND/PLAY?stationId=radio1&featureId=podcasts&feedId=daily&itemId=e1"
    private val server = MockWebServer()
    /**
     * The dispatcher appends to paths while the test thread reads it, so a copy-on-write list
     * keeps reads consistent.
     */
    private val paths = CopyOnWriteArrayList<String>()

    /** 30 seconds of 8 kHz mono 8-bit silence as a WAV file. */
    private fun wav(): Buffer {
        // A canonical WAV header is 44 bytes: the RIFF header, a 16-byte fmt chunk and the data
        // chunk header. WAV fields are little-endian.
        val b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size is 36 plus the data size. The fmt chunk says PCM (1), one channel, 8000
        // Hz, 8000 bytes per second, block align 1 and 8 bits. The 240_000 data bytes are 30 s ×
        // 8000 one-byte samples.
        b.put("RIFF".toByteArray()).putInt(36 + 240_000).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(240_000)
        // As a signed byte, -128 is 0x80, which is 128 unsigned: the midpoint of 8-bit PCM. So
        // every sample is silence.
        return Buffer().write(b.array()).write(ByteArray(240_000) { -128 })
    }

    @Before
    fun servers() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Recording every path lets the tests assert which URLs the app actually fetched,
                // and in what order.
                val path = request.path!!.also { paths.add(it) }
                // Any path not ending in .wav, /daily.xml included, gets the one-item feed. Its
                // enclosure points back at /e1.wav on this same server.
                return if (path.endsWith(".wav")) MockResponse().setBody(wav())
                else MockResponse().setBody("<rss><channel><item><guid>e1</guid><link>https://templateapp.example/e1</link>" +
                    "<enclosure url=\"${server.url("/e1.wav")}\" type=\"audio/wav\"/></item></channel></rss>")
            }
        }
        // feed reads radio1's first feature's first feed from AppCore each time. So this
        // assignment changes the shared station data the app loads from.
        feed.url = server.url("/daily.xml").toString()
        // With both streams on the mock server, station playback fetches /radio1.wav or
        // /radio2.wav, which the tests can look for in paths.
        AppCore.getStation("radio1")!!.hqStream = server.url("/radio1.wav").toString()
        AppCore.getStation("radio2")!!.hqStream = server.url("/radio2.wav").toString()
    }

    @After
    fun stop() = server.shutdown()

    private fun idleUntil(until: () -> Boolean) {
        // Thirty seconds of wall time bound the wait. If it runs out, the loop simply ends, and
        // the assertion that follows reports the failure.
        val end = System.currentTimeMillis() + 30_000
        while (!until() && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock 100 ms and runs the tasks that fall due. The short
            // sleep gives the server and player threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(2)
        }
    }

    private fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link))
    /**
     * This is a getter, not a stored value, so it always reflects AppCore's current station data.
     */
    private val feed get() = AppCore.getStation("radio1")!!.features[0].feeds[0]
    /** The item of this test's feed that plays. */
    private val playingItem get() = (PlayerController.getCurrentService() as? ODItem)?.takeIf { it.feed === feed }

    @Test
    fun linksFindTheirStationAndItem() {
        // With Play services, the long dynamic link is handed back by Firebase Dynamic Links.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            // Installing an enabled package with the Play services name makes that package present
            // on this Robolectric device.
            packageName = "com.google.android.gms"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
        })
        // The long link carries the URL-encoded station link in its link query parameter.
        val longLink = "https://templateapp.example/share/?link=" + Uri.encode("$base/STATION/PLAY?stationId=radio2")
        // Resolving the intent first checks that the manifest routes such links to MainActivity.
        assertEquals(MainActivity::class.java.name,
            RuntimeEnvironment.getApplication().packageManager.resolveActivity(view(longLink), 0)!!.activityInfo.name)
        // setup runs create, start and resume, so the activity handles the link as a launch
        // intent.
        val activity = Robolectric.buildActivity(MainActivity::class.java, view(longLink)).setup()
        idleUntil { AppCore.getCurrentStation()?.stationId == "radio2" }
        assertEquals("radio2", AppCore.getCurrentStation()!!.stationId)

        // newIntent hands a second link to the already running activity.
        activity.newIntent(view(odLink))
        idleUntil { playingItem != null }
        assertEquals(listOf("radio1", "daily", "e1"), listOf(AppCore.getCurrentStation()!!.stationId, playingItem!!.feed.id, playingItem!!.guid))

        // Without an item id the item is not looked for: the link is dropped and the code's warning logged.
        activity.newIntent(view(odLink.substringBefore("&itemId")))
        // idle runs only the tasks already due. The test expects the link to be dropped without
        // waiting on the network.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(DeepLinkManager.hasLink())
        assertTrue(ShadowLog.getLogsForTag("DeepLinkManager").any { it.msg == "Invalid OD feed and/or item id, feedId = daily itemId = null" })
    }

    @Test
    fun linkedStationAndItemPlay() {
        val states = CopyOnWriteArrayList<PlaybackState?>()
        // The listener records each playback state, so a wait can check the latest one.
        PlayerController.addPlayerEventListener(PlayerEventListener { states.add(it.playbackState) })
        val activity = Robolectric.buildActivity(MainActivity::class.java, view("$base/STATION/PLAY?stationId=radio2")).setup()
        idleUntil { states.lastOrNull() == PlaybackState.PLAYING }
        assertSame(AppCore.getStation("radio2"), PlayerController.getCurrentService())
        // This confirms the stream URL set in servers() was actually requested.
        assertTrue("/radio2.wav" in paths)

        // Clearing the list makes the next wait need a fresh PLAYING, not the one left over from
        // the station.
        states.clear()
        activity.newIntent(view(odLink))
        idleUntil { states.lastOrNull() == PlaybackState.PLAYING }
        assertEquals("e1", playingItem!!.guid)
        // Dropping the station stream and removing repeats leaves the feed fetch and then the
        // item's enclosure, in that order.
        assertEquals(listOf("/daily.xml", "/e1.wav"), paths.filter { it != "/radio2.wav" }.distinct())
    }

    @Test
    fun sharingBuildsLinksForTheStationAndTheItem() {
        // get() returns the activity instance, which the share calls take as their context.
        val activity = Robolectric.buildActivity(MainActivity::class.java, view(odLink)).setup().get()
        idleUntil { playingItem != null }
        val links = mutableListOf<Uri>()
        val callback = object : DeepLinkManager.LinkCallback {
            override fun onComplete(success: Boolean, link: String?) {
                // Failed calls add nothing, so the assertions below also require both shares to
                // succeed.
                if (success) links.add(Uri.parse(link))
            }
        }
        // The item share is started first and the station share second, matching the order the
        // assertions expect.
        DeepLinkManager.generateOdDynamicLink(activity, playingItem!!, callback)
        DeepLinkManager.generateStationDynamicLink(activity, AppCore.getCurrentStation()!!, callback)
        // idle lets the share callbacks posted to the main looper run.
        shadowOf(Looper.getMainLooper()).idle()

        // The short-link service is closed, so each share is the long link.
        assertEquals(listOf(odLink, "$base/STATION/PLAY?stationId=radio1"), links.map { it.getQueryParameter("link") })
        // ofl holds the item's link for the episode share and the station's stream URL for the
        // station share. Both values come from what servers() set up.
        assertEquals(listOf("https://templateapp.example/e1", server.url("/radio1.wav").toString()), links.map { it.getQueryParameter("ofl") })
        assertEquals(listOf("com.renvolia.templateapp", "com.renvolia.templateapp"), links.map { it.getQueryParameter("apn") })
        assertTrue(links.all { it.toString().startsWith("https://templateapp.example/share/?") && it.getQueryParameter("ibi") == "com.renvolia.templateapp" })
    }
}
