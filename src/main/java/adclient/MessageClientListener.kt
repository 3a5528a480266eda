package adclient

import ads.module.AdBaseManagerForModules
import adbase.AdBaseManagerListener

/** An ad manager that tells its [listeners] of its events. */
interface MessageClientListener : AdBaseManagerForModules {
    val listeners: MutableCollection<AdBaseManagerListener>
}
