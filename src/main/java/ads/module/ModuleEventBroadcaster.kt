/*
 * A process-wide singleton that fans ad events out to every registered ModuleListener. The
 * created-with entry points subscribe it to a manager's listener collection and then hand that
 * manager at once to the listeners registered so far, so a listener must be added before a manager
 * is created to learn about it. Incoming AdEvents are converted into ModuleEvents, while
 * ModuleEvents pass through unchanged. Every method here synchronizes on moduleContainerList, and
 * callbacks run while it is being iterated, so a listener must not call add or remove from inside
 * a callback.
 */
package ads.module

import adbase.AdBaseManager
import adbase.AdEvent2 as AdEvent
import adclient.MessageClientListener
import app.admanager.AdManager
import app.download.AdPodcastBreakManager
import moduleevents.ModuleEventWrapper

object ModuleEventBroadcaster : ModuleEventListener {
    /**
     * Registered listeners in insertion order, with no two equal ones; also the lock for every
     * method in this object.
     */
    internal val moduleContainerList = ArrayList<ModuleListener>()

    /**
     * Subscribes to the manager's module events, then passes the manager to the current listeners;
     * listeners added later are never told about it.
     */
    internal fun adBaseManagerCreatedWith(adPodcastBreakManager: AdPodcastBreakManager) {
        adPodcastBreakManager.adModuleListeners.add(this)
        synchronized(moduleContainerList) {
            moduleContainerList.forEach {
                it.onReceivedAdBaseManagerForModules(adPodcastBreakManager)
            }
        }
    }

    /**
     * Same flow for a MessageClientListener, subscribing through its listeners collection.
     */
    internal fun adManagerCreatedWith(adManager: MessageClientListener) {
        adManager.listeners.add(this)
        synchronized(moduleContainerList) {
            moduleContainerList.forEach {
                it.onReceivedAdBaseManagerForModules(adManager)
            }
        }
    }

    /**
     * A listener equal to one already present is ignored, so adding it twice still gives one
     * callback per event.
     */
    fun add(module: ModuleListener) {
        synchronized(moduleContainerList) {
            moduleContainerList
                .find {
                    it == module
                }
                .let {
                    if (it == null) {
                        moduleContainerList.add(module)
                    }
                }
        }
    }

    override fun onEventErrorReceived(adBaseManager: AdBaseManager, event: AdEvent, error: Error) {
        val baseManagerWithModule =
            adBaseManager as? AdBaseManagerForModules

        // Forwards only when the manager is an AdBaseManagerForModules and the ad is absent or a
        // ModuleAd; for example, an event from a plain AdBaseManager, or one carrying a non-module
        // ad, is dropped silently.
        if (baseManagerWithModule != null && event.ad.let { it == null || it is ModuleAd }) {
            synchronized(moduleContainerList) {
                moduleContainerList.forEach {
                    it.onEventReceived(
                        ModuleEventWrapper(
                            type = event.type,
                            adBaseManagerForModules = baseManagerWithModule,
                            moduleAd = event.ad as? ModuleAd,
                            error = error
                        )
                    )
                }
            }
        }
    }

    /**
     * Same filter as the error path, but attaches the event's extra ad data instead of an error.
     */
    override fun onEventReceived(adBaseManager: AdBaseManager, event: AdEvent) {
        (adBaseManager as? AdBaseManagerForModules)?.let { baseManagerWithModules ->
            if (event.ad.let { it == null || it is ModuleAd }) {
                synchronized(moduleContainerList) {
                    moduleContainerList.forEach {
                        it.onEventReceived(
                            ModuleEventWrapper(
                                type = event.type,
                                extraModuleData = event.extraAdData,
                                adBaseManagerForModules = baseManagerWithModules,
                                moduleAd = event.ad as? ModuleAd
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * The event is already a ModuleEvent and goes straight to each listener; the manager argument
     * is not used.
     */
    override fun onModuleEventReceived(
        adBaseManagerForModules: AdBaseManagerForModules,
        event: ModuleEvent
    ) {
        synchronized(moduleContainerList) {
            moduleContainerList.forEach {
                it.onEventReceived(event)
            }
        }
    }

    /**
     * Rebuilds the list without any element equal to module; removing a listener that is absent
     * leaves the list unchanged.
     */
    fun remove(module: ModuleListener) {
        synchronized(moduleContainerList) {
            val remaining = moduleContainerList.filter {
                it != module
            }
            moduleContainerList.clear()
            moduleContainerList.addAll(remaining)
        }
    }

    fun removeAll() {
        synchronized(moduleContainerList) {
            moduleContainerList.clear()
        }
    }

    /**
     * Lets code in this module push a ModuleEvent to all listeners without going through a
     * manager.
     */
    internal fun sendModuleEvent(moduleEvent: ModuleEvent) {
        synchronized(moduleContainerList) {
            moduleContainerList.forEach {
                it.onEventReceived(moduleEvent)
            }
        }
    }

    /**
     * AdManager variant of the same flow, subscribing through adManagerModuleListeners.
     */
    internal fun adBaseManagerCreatedWith(adManager: AdManager) {
        adManager.adManagerModuleListeners.add(this)
        synchronized(moduleContainerList) {
            moduleContainerList.forEach {
                it.onReceivedAdBaseManagerForModules(adManager)
            }
        }
    }

    /**
     * Resets to no listeners, the same as removeAll.
     */
    fun initialize() {
        synchronized(moduleContainerList) {
            moduleContainerList.clear()
        }
    }
}
