/*
 * Checks that ad events, delivered through the listener that ModuleEventBroadcaster registers on a
 * fake message client, drive the tracking model's ad session. The fake client exposes a real list
 * as its listeners. The fake ad reports an audio type, an id and a 15 second duration. The session
 * is fetched after the first two events, and its recorded events are compared once the main looper
 * has idled.
 */
package cylalix.tracking

import adbase.AdBaseManagerListener
import adbase.AdEvent2
import adbase.AdEvent2.AdEventType.AdStateEvent
import adbase.AdEvent2.AdEventType.PositionEventType
import adclient.MessageClientListener
import ads.module.ModuleAd
import ads.module.ModuleEventBroadcaster
import ads.vast.InlineAd
import app.cylalix.CylalixTrackingModel
import com.obleno.cylalix.plugin.CylalixPlugin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CylalixEventListenerTest {

    @Test
    fun adEventsFromTheAppStartDriveTheMeasurementSession() {
        val listeners = mutableListOf<AdBaseManagerListener>()
        // Besides getListeners, the proxy answers equals by identity and gives a fixed hashCode;
        // every other method returns null.
        val manager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MessageClientListener::class.java)) { proxy, method, args ->
            when (method.name) { "getListeners" -> listeners; "equals" -> proxy === args[0]; "hashCode" -> 3; else -> null }
        } as MessageClientListener
        // The duration of 15.0 is where "start:15.0:…" in the expected list comes from.
        val ad = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ModuleAd::class.java)) { _, method, _ ->
            when (method.name) {
                "getAllVastVerifications" -> mutableListOf<Any>(); "apparentAdType" -> InlineAd.AdType.AUDIO
                "getId" -> "ad1"; "getDuration" -> 15.0; "hashCode" -> 5; "getHasFoundCompanion" -> false; else -> null
            }
        } as ModuleAd
        // single() throws unless exactly one listener has been registered, so send works only
        // after the call at 363.
        fun send(type: AdEvent2.AdEventType) = listeners.single().onEventReceived(manager, object : AdEvent2 {
            override val ad = ad
            override val extraAdData: Map<String, Any?>? = null
            override val type = type
        })
        ModuleEventBroadcaster.adManagerCreatedWith(manager)
        send(AdStateEvent.AdStateActivated)
        send(AdStateEvent.AdStateCompleted)
        // The session is read after the first two events; the checks then take its events once the
        // later events have run.
        val session = (CylalixPlugin.cylalixModel as CylalixTrackingModel).cylalixTracker!!.adSession!!
        send(PositionEventType.FirstQuartile)
        send(AdStateEvent.AdStatePaused)
        send(AdStateEvent.AdStateSkippable)
        ShadowLooper.idleMainLooper()
        // Entries starting with "loaded" are filtered out, so the list covers only the other
        // events.
        assertEquals(listOf("start", "impression", "start:15.0:1.0", "firstQuartile", "pause", "finish"),
            session.events.filter { !it.startsWith("loaded") })
    }
}
