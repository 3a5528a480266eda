package app.admanager

import adbase.AdEvent2.AdEventType
import adbase.AdEvent2.AdEventType.AdStateEvent.*
import adbase.AdEvent2.AdEventType.PositionEventType.*
import adbase.AdFormat
import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import ads.module.ModuleEvent
import ads.module.ModuleEventBroadcaster
import ads.module.ModuleListener
import ads.vast.InlineAd
import app.util.AdPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>?) -> Any?) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, m, args -> answer(m.name, args) } as T

    @Test
    fun playsAnAdThroughItsPlayerAndRelaysStatesToModules() {
        var playerListener: AdPlayer.AdPlayerListener? = null
        val player = fake<AdPlayer> { name, args ->
            when (name) {
                "addListener" -> { playerListener = args!![0] as AdPlayer.AdPlayerListener; null }
                "removeListener" -> { playerListener = null; null }
                "getCurrentTime", "getDuration" -> 30.0
                "getVolume" -> 1f
                "status" -> AdPlayer.Status.PLAYING
                else -> null
            }
        }
        val ad = fake<ModuleAd> { name, _ ->
            when (name) {
                "getId" -> "ad1"
                "getAdFormat" -> AdFormat.NORMAL
                "apparentAdType", "getAdType" -> InlineAd.AdType.VIDEO
                "getDuration" -> 30.0
                "trackingEvents", "impressions", "getAllVastVerifications" -> mutableListOf<Any>()
                else -> null
            }
        }
        val received = mutableListOf<AdEventType?>()
        var announced: AdBaseManagerForModules? = null
        val module = object : ModuleListener {
            override fun onEventReceived(moduleEvent: ModuleEvent) { received.add(moduleEvent.type) }
            override fun onReceivedAdBaseManagerForModules(adBaseManager: AdBaseManagerForModules) { announced = adBaseManager }
        }
        ModuleEventBroadcaster.add(module)
        try {
            val manager = AdManager()
            ModuleEventBroadcaster.adBaseManagerCreatedWith(manager)
            assertSame(manager, announced)

            manager.activate(player)
            manager.insertAd(ad, 30.0, null, false)
            playerListener!!.onEnded()
            manager.deactivate()

            assertEquals(
                listOf(
                    AdStateActivated, AdStateScheduled, AdStateStarted, AdStateFinished,
                    PositionReachedEvent, AdStateCompleted,
                    AdStateSkippable, AdStateIdle, AdStateDeactivated
                ),
                received
            )
            assertEquals(null, playerListener)
        } finally {
            ModuleEventBroadcaster.remove(module)
        }
    }
}
