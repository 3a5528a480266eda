package app.download

import ads.module.AdBaseManagerForModules
import ads.module.ModuleEventListener

/** The ad-break manager of a podcast: it tells its [adModuleListeners] of its events. */
interface AdPodcastBreakManager : AdBaseManagerForModules {
    val adModuleListeners: MutableCollection<ModuleEventListener>
}
