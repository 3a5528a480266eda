/*
 * Drives AIMYouTubePlayerView by calling its player listener directly, with a proxy YouTubePlayer
 * that records every call. The view must be initialised with a PlayerConfig (container id and
 * analytics) and an init listener before the listener callbacks run. The checks cover cueing,
 * visibility, position in milliseconds, the analytics events each run of player states produces,
 * error reporting and fullscreen. Fullscreen moves the library's view into a hidden container
 * added to the activity, and the test finally releases the player.
 */
package com.renvolia.framework.youtube

import analytics.AnalyticEvent
import analytics.AnalyticEvent.EventKey
import analytics.AnalyticEvent.EventType
import analytics.Analytics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.renvolia.templateapp.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import player.AIMPlayer
import player.PlayerConfig
import player.PlayerInitListener
import player.PlayerStateListener
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AIMYouTubePlayerViewTest {
    @Test
    fun cuesPlaysAndReportsAnalyticsAndFullscreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The container gets a generated id so that PlayerConfig can name it. It starts GONE so
        // that the check at 252 shows fullscreen made it visible.
        val container = FrameLayout(activity).apply { id = View.generateViewId(); visibility = View.GONE }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(container)
        val view = AIMYouTubePlayerView(activity)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(view)

        val calls = mutableListOf<String>()
        // The proxy logs each method as its name plus its argument list. It returns true for
        // Boolean methods and null for all others.
        val yt = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(YouTubePlayer::class.java)) { _, m, args ->
            calls.add(m.name + (args?.toList() ?: "")); if (m.returnType == Boolean::class.java) true else null
        } as YouTubePlayer
        val sent = mutableListOf<AnalyticEvent>()
        view.initialiseView(PlayerConfig(container.id, object : Analytics {
            override fun sendAnalyticEvent(event: AnalyticEvent) { sent.add(event) }
        }), object : PlayerInitListener {
            // acquire has to call initialisePlayer itself; the expected call list shows "acquire"
            // followed by "ready".
            override fun acquire(player: AIMPlayer) { calls.add("acquire"); player.initialisePlayer() }
            override fun onInitializationSuccess(wasRestored: Boolean) { calls.add("ready") }
        })
        val errors = mutableListOf<String>()
        view.setPlayerStateListener(object : PlayerStateListener {
            override fun onLoaded(videoId: String) {}
            override fun onError(code: Int, message: String) { errors.add("$code $message") }
        })

        val listener = view.getYouTubePlayerListener()
        // The view stays INVISIBLE until a video id is reported at 233.
        assertEquals(View.INVISIBLE, view.visibility)
        listener.onReady(yt)
        // The title "Song" given here comes back in the stop event's title at 245. The cue reaches
        // the player as "cueVideo[abc, 0.0]", with a start of 0.0 seconds.
        view.cueVideo("abc", "Song")
        listener.onVideoId(yt, "abc")
        assertEquals(View.VISIBLE, view.visibility)
        listener.onCurrentSecond(yt, 12.3456f)
        // 12.3456 seconds times 1000 is about 12345.6, and the expected 12346 shows the value is
        // rounded, not truncated.
        assertEquals(12346L, view.positionMs)
        // ENDED closes the run and yields YOUTUBE_VIDEO_STOP, which is sent[3].
        listOf(PlayerState.BUFFERING, PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.PAUSED, PlayerState.PLAYING,
            PlayerState.BUFFERING, PlayerState.PLAYING, PlayerState.ENDED).forEach { listener.onStateChange(yt, it) }
        listener.onError(yt, PlayerError.VIDEO_NOT_FOUND)

        assertEquals(listOf("acquire", "ready", "cueVideo[abc, 0.0]"), calls)
        // One pause for two PAUSED states; one resume after the pause, not a second start, nor again after buffering.
        assertEquals(listOf(EventType.YOUTUBE_VIDEO_START, EventType.YOUTUBE_VIDEO_PAUSE, EventType.YOUTUBE_VIDEO_RESUME,
            EventType.YOUTUBE_VIDEO_STOP, EventType.YOUTUBE_VIDEO_ERROR), sent.map { it.type })
        assertEquals("Song", sent[3].values[EventKey.YOUTUBE_VIDEO_TITLE])
        assertEquals("0", sent[3].values[EventKey.YOUTUBE_VIDEO_LISTENING_DURATION])
        // The error reaches the state listener as the PlayerError ordinal followed by its name.
        assertEquals("${PlayerError.VIDEO_NOT_FOUND.ordinal} VIDEO_NOT_FOUND", errors.single())

        // Fullscreen moves the library's view into the activity's container, and back out.
        val fullscreenView = View(activity)
        // Entering fullscreen reparents the given view into the container and makes the container
        // VISIBLE.
        view.getFullScreenListener().onEnterFullscreen(fullscreenView) {}
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals(container, fullscreenView.parent)
        // Leaving fullscreen through the view reaches the player as toggleFullscreen.
        view.setFullScreen(false)
        assertEquals("toggleFullscreen", calls.last())
        view.getFullScreenListener().onExitFullscreen()
        // The exit callback removes the view from the container again.
        assertEquals(0, container.childCount)
        view.releasePlayer()
    }
}
