/*
 * Callbacks ModuleEventBroadcaster invokes for forwarded events and newly created managers.
 */
package ads.module

interface ModuleListener {
    fun onEventReceived(moduleEvent: ModuleEvent)
    fun onReceivedAdBaseManagerForModules(adBaseManager: AdBaseManagerForModules)
}
