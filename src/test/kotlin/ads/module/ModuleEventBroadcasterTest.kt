/*
 * Checks how module listeners receive ad manager events through ModuleEventBroadcaster, and how
 * AdModuleRegistry starts and stops modules. manager is a proxy whose listener list is the test's
 * own list, so the listener the broadcaster registers on it can be called directly. event builds a
 * bare AdEvent2 with one extra data entry and an optional ad. Both singletons are shared, so each
 * test removes or clears what it added.
 */
package ads.module

import adbase.AdBaseManagerListener
import adbase.AdEvent2
import adbase.AdEvent2.AdEventType.AdStateEvent
import adclient.MessageClientListener
import playstate.VideoPlayState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import video.VideoViewRegistry
import java.lang.reflect.Proxy
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class ModuleEventBroadcasterTest {
    private val listeners = mutableListOf<AdBaseManagerListener>()
    /**
     * Reports video view id 7, which is checked in VideoViewRegistry below; equals holds only for
     * the proxy itself, and every other method returns null.
     */
    private val manager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MessageClientListener::class.java)) { proxy, method, args ->
        when (method.name) {
            "getListeners" -> listeners
            "getVideoViewId" -> 7
            "equals" -> proxy === args[0]
            "hashCode" -> 7
            else -> null
        }
    } as MessageClientListener

    private fun event(type: AdEvent2.AdEventType, ad: adbase.Ad? = null) = object : AdEvent2 {
        override val ad = ad
        override val extraAdData = mapOf("k" to 1)
        override val type = type
    }

    @Test
    fun managerEventsAreRelayedWrappedToModuleListeners() {
        val received = mutableListOf<ModuleEvent>()
        val managers = mutableListOf<AdBaseManagerForModules>()
        val module = object : ModuleListener {
            override fun onEventReceived(moduleEvent: ModuleEvent) { received += moduleEvent }
            override fun onReceivedAdBaseManagerForModules(adBaseManager: AdBaseManagerForModules) { managers += adBaseManager }
        }
        ModuleEventBroadcaster.add(module)
        // Adding the same module twice still yields one callback per manager.
        ModuleEventBroadcaster.add(module)
        // Creating a manager hands it to each module and puts exactly one listener on it, as
        // single() below requires.
        ModuleEventBroadcaster.adManagerCreatedWith(manager)
        assertEquals(listOf(manager), managers)

        // A state event and an error event both reach the module, wrapped together with the
        // manager and the extra data.
        listeners.single().onEventReceived(manager, event(AdStateEvent.AdStateScheduled))
        listeners.single().onEventErrorReceived(manager, event(AdStateEvent.PlayerFailed), Error("boom"))
        // An ad that is no module ad is not relayed.
        listeners.single().onEventReceived(manager, event(AdStateEvent.AdStateCompleted, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(adbase.Ad::class.java)) { _, _, _ -> null } as adbase.Ad))

        assertEquals(listOf(AdStateEvent.AdStateScheduled, AdStateEvent.PlayerFailed), received.map { it.type })
        assertEquals(mapOf("k" to 1), received[0].extraAdData)
        assertSame(manager, received[0].adBaseManagerForModules)
        // The error passed with the event is carried in the module event.
        assertEquals("boom", received[1].error?.message)
        // VideoViewRegistry, which the app's start registers, got the same event.
        assertEquals(VideoPlayState.IDLE, VideoViewRegistry.videoViewIdPlayState[7])
        // Keeps the module out of later tests on the shared broadcaster.
        ModuleEventBroadcaster.remove(module)
    }

    private class Config(override val enabled: Boolean) : ModuleConfiguration

    /**
     * Records each init and uninit by id; validatedConfiguration accepts only a Config.
     */
    private class Module(override val moduleId: String, val calls: MutableList<String>) : AdModule<Config> {
        override fun activityOnDestroy() {}
        override fun defaultConfiguration(): Config? = null
        override fun initialize(config: Config?, callback: (() -> Unit)?) { calls += "init $moduleId" }
        override fun uninitialize() { calls += "uninit $moduleId" }
        override fun validatedConfiguration(config: Any?): Config? = config as? Config
        override val configClass: KClass<Config> = Config::class
    }

    @Test
    fun registryInitializesEnabledModulesAndUninitializesAll() {
        val calls = mutableListOf<String>()
        assertEquals(true, AdModuleRegistry.addModule(Module("a", calls)))
        // A second module with id a is refused, so ids stay unique in the registry.
        assertEquals(false, AdModuleRegistry.addModule(Module("a", calls)))
        AdModuleRegistry.addModule(Module("b", calls))
        // The lambda gives each module its config, and only a is enabled, so only a is
        // initialized.
        AdModuleRegistry.initializeEnabledModules { Config(it.moduleId == "a") }
        assertEquals(listOf("init a"), calls)
        // uninitialize reaches every module, enabled or not, and empties the map; the order
        // between a and b is not fixed, so a set is compared.
        AdModuleRegistry.uninitialize()
        assertEquals(setOf("init a", "uninit a", "uninit b"), calls.toSet())
        assertEquals(0, AdModuleRegistry.modulesMap.size)
    }
}
