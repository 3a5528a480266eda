package moduleevents

import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import ads.module.ModuleEvent
import adbase.AdEvent2

/** A manager's event as modules get it; its ad is the module ad. */
data class ModuleEventWrapper(
    override val type: AdEvent2.AdEventType?,
    override val adBaseManagerForModules: AdBaseManagerForModules,
    override val moduleAd: ModuleAd?,
    val extraModuleData: Map<String, Any?>? = null,
    override val error: Error? = null,
) : ModuleEvent {
    override val ad: ModuleAd? get() = moduleAd
    override val extraAdData: Map<String, Any?>? get() = extraModuleData
}
