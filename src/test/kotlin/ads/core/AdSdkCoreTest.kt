/*
 * Checks AdSdkCore's start and cleanup, and the analytics logger it holds, under Robolectric. The
 * first test starts the SDK through the manifest's startup provider, brings an activity to the
 * front and then sends it back. It watches the process state listener and the appState param as
 * this happens. The second test adds an analytics listener and logs events at different log
 * levels.
 */
package ads.core

import analytics.DefaultAnalyticsLogger
import android.os.Looper
import androidx.startup.InitializationProvider
import app.analytics.AnalyticsListener
import app.analytics.AnalyticsListenerRegistry.LogLevel
import app.analytics.defaultAnalyticsParams
import appcontext.AppStateHolder
import com.obleno.common.analytics.AnalyticsEvent
import com.renvolia.templateapp.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdSdkCoreTest {
    @Test
    fun startKnowsAppAndActivityAndTellsForegroundAndBackground() {
        // Collects each reported process state; as the assertions read it, true is foreground and
        // false is background.
        val states = mutableListOf<Boolean>()
        val listener = AdSdkCore.ProcessStateListener { states += it }
        AdSdkCore.addListener(listener)
        // The manifest's startup provider, which the platform creates before the app starts.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.renvolia.templateapp.androidx-startup")
        // setup runs the activity through create, start and resume, so it becomes the current
        // activity for both AdSdkCore and AppStateHolder.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, AdSdkCore.applicationContext)
        assertEquals("Template App", AdSdkCore.getApplicationName())
        assertEquals("1.0", AdSdkCore.getApplicationVersion())
        assertSame(controller.get(), AdSdkCore.currentActivity?.get())
        assertSame(controller.get(), AppStateHolder.getInstance().currentActivity)
        assertEquals("fg", defaultAnalyticsParams()["appState"])

        controller.pause().stop()
        // Idling one second lets the posted callbacks run before the states are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(true, false), states)
        assertEquals("bg", defaultAnalyticsParams()["appState"])

        // After cleanup, no state change is passed on even when the activity starts again, and the
        // analytics logger and app name are cleared.
        AdSdkCore.cleanup()
        controller.start()
        assertEquals(listOf(true, false), states)
        assertNull(AdSdkCore.analytics)
        assertEquals("", AdSdkCore.getApplicationName())
        // AdSdkCore is a shared object, so the listener is removed before the test ends.
        AdSdkCore.removeListener(listener)
    }

    @Test
    fun analyticsEventsReachListenersByLevel() {
        val logged = mutableListOf<String>()
        var sent = 0
        // Relies on analytics being a DefaultAnalyticsLogger; otherwise the cast fails.
        val logger = AdSdkCore.analytics as DefaultAnalyticsLogger
        logger.add(object : AnalyticsListener {
            override fun onLog(event: AnalyticsEvent) { logged += event.eventName }
            override fun onSend() { sent++ }
        })
        AdSdkCore.analytics?.log(AnalyticsEvent("info", "TEST", LogLevel.INFO, emptyMap()))
        // At ERROR an INFO event is dropped and an ERROR event passes.
        logger.level = LogLevel.ERROR
        AdSdkCore.analytics?.log(AnalyticsEvent("dropped", "TEST", LogLevel.INFO, emptyMap()))
        AdSdkCore.analytics?.log(AnalyticsEvent("error", "TEST", LogLevel.ERROR, emptyMap()))
        // NONE drops even ERROR events.
        logger.level = LogLevel.NONE
        AdSdkCore.analytics?.log(AnalyticsEvent("none", "TEST", LogLevel.ERROR, emptyMap()))
        // send still reaches the listener at NONE, exactly once.
        AdSdkCore.analytics?.send()
        assertEquals(listOf("info", "error"), logged)
        assertEquals(1, sent)
    }
}
