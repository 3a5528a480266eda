/*
 * Checks that ContinuousPlayTracker confirms play time only while the player's position moves
 * forward with the shadowed system clock. A stub AdPlayer reads currentTime from the local `time`
 * variable, and the test moves `time` in step with ShadowSystemClock; every other member is an
 * inert stub. The test expects checkNow to return null when there is no earlier sample to compare
 * against, and the confirmed seconds otherwise. It also expects buffering to add nothing, and a
 * jump in position to restart the count.
 */
package ads.playback.monitor

import app.util.AdPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ContinuousPlayTrackerTest {

    @Test
    fun confirmsPlayTimeThatKeepsUpWithTheClockLessBuffering() {
        // Player position in seconds, read through currentTime on every checkNow; the test changes
        // it to stand for playback or a seek.
        var time = 10.0
        val player = object : AdPlayer {
            override val currentTime get() = time
            override val duration: Double? = 30.0
            override var volume = 1f
            override fun status() = AdPlayer.Status.PLAYING
            override fun addListener(listener: AdPlayer.AdPlayerListener) {}
            override fun removeListener(listener: AdPlayer.AdPlayerListener) {}
            override fun setVideoSurface(surface: android.view.Surface) {}
            override fun clearVideoSurface(surface: android.view.Surface) {}
            override fun setVideoState(videoState: videostate.VideoState?) {}
            override val name = "test"
            override val version = "1"
            override var cacheAssetsHint = false
            override var enqueueEnabledHint = false
            override val isBufferingWhilePaused = false
            override val playerCapabilities = emptyList<app.capability.PlayerCapability>()
            override val playerState = emptyList<app.capability.PlayerState>()
            override fun enqueue(creativeUrlString: String, index: Int) {}
            override fun dequeue(index: Int) {}
            override fun load(creativeUrlString: String) {}
            override fun play() {}
            override fun pause() {}
            override fun reset() {}
            override fun seekTo(position: Double) {}
            override fun seekToTrackEnd() {}
        }
        val tracker = ContinuousPlayTracker(player)
        // The first check has no earlier sample, so nothing can be confirmed yet.
        assertNull(tracker.checkNow())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); time = 12.0
        // Clock and position both moved 2 s (10 to 12), so 2.0 s is confirmed.
        assertEquals(2.0, tracker.checkNow()!!, 0.01)

        // For one clock second the position stays at 12 between start and stop of buffering; the
        // expected total stays 2.0, so that second is neither counted nor treated as a break.
        tracker.startBuffering()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        tracker.stopBuffering()
        assertEquals(2.0, tracker.checkNow()!!, 0.01)

        // A seek breaks continuity: the totals restart from the new position.
        time = 25.0
        // The position jumped 13 s with no clock time passing, so there is no run to confirm.
        assertNull(tracker.checkNow())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); time = 26.0
        // One clock second and one position second after the seek gives 1.0, not a total carried
        // over from before it.
        assertEquals(1.0, tracker.checkNow()!!, 0.01)
    }
}
