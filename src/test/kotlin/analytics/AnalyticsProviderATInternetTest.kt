/*
 * Feeds AnalyticsProviderATInternet a screen view and a series of podcast and live-stream events,
 * then reads what the shared default tracker recorded. Setting `config` hands the map to the
 * tracker, and the test idles the main looper before checking it. Each sendEvent is expected to
 * add at most one hit to `tracker.hits`, in call order, so the hits can be checked by index.
 */
package analytics

import analytics.AnalyticEvent.EventKey
import analytics.AnalyticEvent.EventType
import com.atinternet.tracker.ATInternet
import com.atinternet.tracker.RichMedia
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AnalyticsProviderATInternetTest {

    @Test
    fun sendsScreenViewsAndAudioEventsToTheTracker() {
        val tracker = ATInternet.getInstance().defaultTracker
        // The tracker comes from a process-wide instance, so hits left by earlier tests would
        // shift the indexes checked below.
        tracker.hits.clear()
        val provider = AnalyticsProviderATInternet()
        // PLAYER_ID "12" is a string here but is expected back as the integer 12 in the play hit's
        // playerId.
        provider.config = AnalyticsConfig(mapOf("log" to "logc", AnalyticsProviderATInternet.PLAYER_ID to "12"), true)
        // The config is checked only after main-looper tasks have run.
        ShadowLooper.idleMainLooper()
        assertEquals("logc", tracker.config["log"])

        provider.sendEvent("view", EventType.PAGE_VIEW, hashMapOf(EventKey.SCREEN_NAME to "home"), hashMapOf())
        provider.sendEvent("pod", EventType.PODCAST_START, hashMapOf(), hashMapOf("od_audio_id" to "ep1",
            "od_audio_duration" to "12.5", "media_level_two" to "x", "broadcast_mode" to "live"))
        provider.sendEvent("pod", EventType.PODCAST_PAUSE, hashMapOf(), hashMapOf())
        provider.sendEvent("live", EventType.STREAM_PAUSE, hashMapOf(), hashMapOf())
        provider.sendEvent("pod", EventType.PODCAST_STOP, hashMapOf(), hashMapOf())

        assertEquals(mapOf("type" to "screen", "name" to "home", "level2" to 2), tracker.hits[0])
        val play = tracker.hits[1]
        // The strings "12.5" for duration and "x" for level two are both expected to arrive as 0,
        // and "live" as the Live broadcast mode.
        assertEquals(listOf("audio", "play", "ep1", 0, 12, 0, RichMedia.BroadcastMode.Live),
            listOf(play["type"], play["action"], play["name"], play["duration"], play["playerId"], play["mediaLevel2"], play["broadcastMode"]))
        // The live pause finds no live audio: only the podcast's pause and stop follow.
        assertEquals(listOf("pause", "stop"), tracker.hits.drop(2).map { it["action"] })
    }
}
