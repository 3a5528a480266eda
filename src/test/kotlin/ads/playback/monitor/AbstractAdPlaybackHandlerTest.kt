/*
 * Checks that the playback handler fires position and quartile events only while play is confirmed
 * as continuous. The fake player's play head moves with SystemClock uptime, which Robolectric
 * advances as the main looper idles, plus a seek offset. The handler watches one 40 s ad through
 * its PeriodicCheckRunnable, and the only thing kept is the list of fired event types.
 */
package ads.playback.monitor

import adbase.AdBaseManagerAdapter
import adbase.AdBaseManagerListener
import adbase.AdEvent2
import adbase.AdEvent2.AdEventType.PositionEventType.Complete
import adbase.AdEvent2.AdEventType.PositionEventType.FirstQuartile
import adbase.AdEvent2.AdEventType.PositionEventType.Midpoint
import adbase.AdEvent2.AdEventType.PositionEventType.PositionReachedEvent
import adbase.AdEvent2.AdEventType.PositionEventType.ThirdQuartile
import ads.module.ModuleAd
import ads.module.ModuleEvent
import android.os.Looper
import android.os.SystemClock
import app.analytics.AnalyticsCustomData
import app.util.AdPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AbstractAdPlaybackHandlerTest {

    /**
     * Answers by method name alone, so getters and other methods alike take their value from
     * answer.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    @Test
    fun quartilesFireOnlyForConfirmedContinuousPlay() {
        // The player plays in real time from its start; a seek moves its play head by seekOffset.
        val start = SystemClock.uptimeMillis()
        var seekOffset = 0.0
        val player = fake<AdPlayer> {
            when (it) {
                "getCurrentTime" -> (SystemClock.uptimeMillis() - start) / 1000.0 + seekOffset
                "status" -> AdPlayer.Status.PLAYING
                else -> null
            }
        }
        // A 40 s ad puts the quartiles at 10, 20 and 30 s and completion at 40 s.
        val ad = fake<ModuleAd> { if (it == "getDuration") 40.0 else if (it == "trackingEvents") mutableListOf<Any>() else null }
        val fired = mutableListOf<AdEvent2.AdEventType>()
        val handler = object : AbstractAdPlaybackHandler(mutableListOf(ad)) {
            override fun addAd(ad: ModuleAd) {}
            override fun isAdFiringEnabled(index: Int) = false
            override val verificationRunnable = PeriodicCheckRunnable(WeakReference(this))
            override fun notifyEvent(event: AdEvent2) { fired.add(event.type!!) }
            override fun notifyModuleEvent(event: ModuleEvent) {}
            override val adBaseManagerAdapter: AdBaseManagerAdapter? = null
            override val adPlayer = player
            override var analyticsCustomData: AnalyticsCustomData? = null
            override val analyticsLifecycle = null
            // The tracker reads the same player, so it also sees the seek offset.
            override var continuousPlay: ContinuousPlayTracker? = ContinuousPlayTracker(player)
            override val currentTime get() = player.currentTime
            override val macroContext = null
            override val palNonceHandler = null
            override val videoViewId = null
            override fun removeAdBaseManagerAdapter() {}
            override fun removeAdBaseManagerListener() {}
            override fun setAdapter(adapter: AdBaseManagerAdapter) {}
            override fun setListener(listener: AdBaseManagerListener) {}
            override fun skipAd() {}
        }
        // Makes the first ad current and activated before monitoring starts.
        handler.currentAdIndex = 0
        handler.adStateList.add(AdEvent2.AdEventType.AdStateEvent.AdStateActivated)
        handler.startMonitoring()
        val looper = shadowOf(Looper.getMainLooper())

        // After 21 s the head has passed 10 and 20 s, so PositionReachedEvent, FirstQuartile and
        // Midpoint fire, in that order.
        looper.idleFor(Duration.ofSeconds(21))
        assertEquals(listOf(PositionReachedEvent, FirstQuartile, Midpoint), fired)

        // A jump to 36 s is not continuous play: nothing fires and counting restarts from the jump.
        seekOffset = 15.0
        // Over these 29 s the head runs from 36 to 65 s, yet no further event fires.
        looper.idleFor(Duration.ofSeconds(29))
        assertEquals(listOf(PositionReachedEvent, FirstQuartile, Midpoint), fired)

        // After 12 s more, ThirdQuartile and Complete fire, so the quartile jumped over at 30 s is
        // still reported.
        looper.idleFor(Duration.ofSeconds(12))
        assertEquals(listOf(PositionReachedEvent, FirstQuartile, Midpoint, ThirdQuartile, Complete), fired)
    }
}
