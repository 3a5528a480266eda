package companiondisplay

import adbase.AdEvent2.AdEventType.AdStateEvent
import ads.module.AdBaseManagerForModules
import ads.module.ModuleAd
import ads.module.ModuleEvent
import ads.module.ModuleListener
import companion.CompanionAdOptions

/**
 * Shows the companions of the ads it hears of: an ad's companion shows as the ad plays, or as one is added to it.
 * It goes when its ad ends, unless the display is optimized, which keeps it up until the next companion or the
 * end of the break.
 */
object CompanionDisplayManager : ModuleListener {
    class Settings(var companionOptions: CompanionAdOptions = CompanionAdOptions())

    var settings = Settings()

    /** The ad whose companion is on show, or null. */
    var displayedAd: ModuleAd? = null
        private set

    fun cleanup() {
        settings = Settings()
        displayedAd = null
    }

    override fun onEventReceived(moduleEvent: ModuleEvent) {
        val ad = moduleEvent.moduleAd
        when (moduleEvent.type) {
            AdStateEvent.AdStateCompleted, AdStateEvent.AdStateCompanion -> if (ad?.hasFoundCompanion == true) displayedAd = ad
            AdStateEvent.AdStateIdle -> if (ad == displayedAd && !settings.companionOptions.optimizeCompanionDisplay) displayedAd = null
            AdStateEvent.AdStateDeactivated -> displayedAd = null
            else -> {}
        }
    }

    /** A new ad manager starts a new break, so the last break's companion goes. */
    override fun onReceivedAdBaseManagerForModules(adBaseManager: AdBaseManagerForModules) {
        displayedAd = null
    }
}
