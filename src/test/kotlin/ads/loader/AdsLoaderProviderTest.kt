/*
 * Checks that AdsLoaderProvider builds an IMA ads loader bound to the given player, turns its ad
 * events into player events, and returns no loader when there is no main context.
 */
package ads.loader

import ads.AdsLoaderProvider
import android.net.Uri
import app.util.AppState
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import playback.PlayerEvent

@RunWith(RobolectricTestRunner::class)
class AdsLoaderProviderTest {
    @Test
    fun loaderIsBoundToThePlayerAndReportsAdStartAndCompletion() {
        val player = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build()
        val events = mutableListOf<PlayerEvent.PlayerEventType>()
        // The callback collects the type of each player event the provider forwards.
        val provider = AdsLoaderProvider(player) { events += it.event }
        val config = MediaItem.AdsConfiguration.Builder(Uri.parse("http://127.0.0.1/vast")).build()
        // The app's start (AdSdkCore) keeps the context the loader is built with.
        val loader = provider.getAdsLoader(config) as ImaAdsLoader
        // The loader plays its ads on the player the provider was given.
        assertSame(player, loader.player)
        // LOADED has no matching player event, so only STARTED and ALL_ADS_COMPLETED come out, as
        // AD_STARTED and AD_COMPLETE.
        for (type in listOf(AdEvent.AdEventType.LOADED, AdEvent.AdEventType.STARTED, AdEvent.AdEventType.ALL_ADS_COMPLETED)) {
            loader.adEventListener!!.onAdEvent(object : AdEvent { override val type = type })
        }
        assertEquals(listOf(PlayerEvent.PlayerEventType.AD_STARTED, PlayerEvent.PlayerEventType.AD_COMPLETE), events)

        val context = AppState.mainContext
        AppState.mainContext = null
        // With mainContext cleared no loader is built; finally restores the context even when the
        // assertion fails.
        try { assertNull(provider.getAdsLoader(config)) } finally { AppState.mainContext = context }
    }
}
