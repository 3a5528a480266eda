/*
 * Built by ModuleEventBroadcaster through ModuleEventWrapper; error is set on the error path,
 * extra data on the normal path.
 */
package ads.module

import adbase.Ad
import adbase.AdEvent2 as AdEvent

interface ModuleEvent :
    AdEvent {
    val adBaseManagerForModules: AdBaseManagerForModules
    val error: Error?
    val moduleAd: ModuleAd?

    // Abstract from AdEvent interface
    override val ad: ModuleAd?
    override val extraAdData: Map<String, Any?>?
    override val type: AdEvent.AdEventType?
}
