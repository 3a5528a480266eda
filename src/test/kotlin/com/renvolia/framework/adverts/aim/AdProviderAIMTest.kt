/*
 * Loads an advert feed from a local mock server into AdProviderAIM and checks three things in
 * order. First, the listener fires when the feed is ready. Next, the splash, banner and pre-roll
 * views each show the served PNG. Finally, pre-roll serving respects the date window, the minimum
 * gap and the daily cap, with impressions saved in the aim_advert_settings preferences. Native
 * graphics mode lets the PNG be really encoded and decoded.
 */
package com.renvolia.framework.adverts.aim

import advert.AdvertConfig
import advert.AdvertEvent
import advert.AdvertProviderListener
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.view.ViewGroup.LayoutParams
import com.renvolia.framework.adverts.aim.AdProviderAIM.AdType
import com.renvolia.framework.adverts.aim.feed.AdvertFeedConfig
import com.renvolia.framework.adverts.aim.views.ImageAdvertView
import com.renvolia.templateapp.MainActivity
import com.renvolia.templateapp.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import playback.PlayableService
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdProviderAIMTest {
    /**
     * Unlike a plain poll, this fails the test if the check is still false after 5 s.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(check())
    }

    @Test
    fun loadsTheFeedShowsItsViewsAndServesAPreRollInsideItsWindowGapAndDailyCap() {
        // An 8 by 4 PNG, served for every path except /feed.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        // Dates are set relative to now: old ran from two days ago until yesterday and has
        // expired, while pre runs from yesterday until tomorrow.
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        val image = "http://127.0.0.1:${server.port}/advert.png"
        val old = """{"id":"old","imageUrl":"$image","startDateMs":${now - 2 * day},"endDateMs":${now - day}}"""
        // With dailyThrottle 1, one serving is allowed, as the refusal after the first serving
        // below shows.
        val pre = """{"id":"pre","imageUrl":"$image","startDateMs":${now - day},"endDateMs":${now + day},"minimumAdGap":3600,"dailyThrottle":1}"""
        val feed = """{"adUnits":[{"type":"splashscreen","adverts":[$old]},{"type":"banner","adverts":[$old]},{"type":"audiopreroll","adverts":[$pre]}]}"""
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/feed") MockResponse().setBody(feed) else MockResponse().setBody(Buffer().write(png))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting up the activity fills the config from the string resource before the test swaps
        // in the mock URL.
        assertEquals(activity.getString(R.string.aim_advert_feed_url), AdProviderAIM.config.advertFeedConfig?.url)

        var ready = false
        val listener = AdvertProviderListener { ready = true }
        AdProviderAIM.addAdvertProviderListener(listener)
        // Replacing the config with a copy pointing at the mock feed starts the load that the
        // listener waits for.
        AdProviderAIM.config = AdProviderAIM.config.copy(advertFeedConfig = AdvertFeedConfig(server.url("/feed").toString()))
        waitFor { ready }
        val views = listOf(AdType.SPLASH, AdType.BANNER, AdType.LIVE_AUDIO_PRE_ROLL).map {
            (AdProviderAIM.getAdvertViewFor(activity, AdvertConfig(it)) as ImageAdvertView).also { view -> activity.addContentView(view, LayoutParams(80, 40)) }
        }
        // Each image view holds a TransitionDrawable whose second layer becomes the downloaded
        // bitmap.
        waitFor { views.all { ((it.imageView.drawable as? TransitionDrawable)?.getDrawable(1) as? BitmapDrawable) != null } }

        val preRoll = AdvertConfig(AdType.LIVE_AUDIO_PRE_ROLL)
        val station = object : PlayableService {}
        var served: AdvertEvent? = null
        // The first request is served and hands back an AudioPreRollAdvert carrying the pre
        // advert.
        assertTrue(AdProviderAIM.getAudioAdvertFor(preRoll, station) { served = it })
        val advert = (served as AudioPreRollAdvert).advert!!
        assertEquals("pre", advert.id)
        val prefs = activity.getSharedPreferences("aim_advert_settings", Context.MODE_PRIVATE)
        // The impression is stored under aim_ad_id_ followed by the advert id, and is written
        // asynchronously.
        waitFor { prefs.contains("aim_ad_id_pre") }
        Thread.sleep(5)
        // A second request made right away is refused.
        assertFalse(AdProviderAIM.getAudioAdvertFor(preRoll, station) { })
        // With the gap removed, the daily cap of 1 alone still refuses the advert.
        assertFalse(AdProviderAIM.shouldLoadAdvert(advert.copy(minimumAdGap = 0)))
        // Raising the cap to 2 allows a second serving.
        assertTrue(AdProviderAIM.shouldLoadAdvert(advert.copy(minimumAdGap = 0, dailyThrottle = 2)))
        // The expired old advert is refused.
        assertFalse(AdProviderAIM.shouldLoadAdvert(views[0].advert!!))

        // AdProviderAIM is a shared object, so the listener is removed to keep it from firing in
        // later tests.
        AdProviderAIM.removeAdvertProviderListener(listener)
        server.shutdown()
    }
}
