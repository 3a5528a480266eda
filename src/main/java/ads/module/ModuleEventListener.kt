/*
 * Extends AdBaseManagerListener with a module-event callback, so ModuleEventBroadcaster, which
 * implements it, takes both manager events and ready-made ModuleEvents.
 */
package ads.module

import adbase.AdBaseManager
import adbase.AdBaseManagerListener
import adbase.AdEvent2 as AdEvent

interface ModuleEventListener : AdBaseManagerListener {
    fun onModuleEventReceived(adBaseManagerForModules: AdBaseManagerForModules, event: ModuleEvent)

    // Abstract from AdBaseManagerListener
    override fun onEventErrorReceived(adBaseManager: AdBaseManager, event: AdEvent, error: Error)
    override fun onEventReceived(adBaseManager: AdBaseManager, event: AdEvent)
}
