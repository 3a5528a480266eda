package companiondisplay

import ads.module.AdBaseManagerForModules
import ads.module.ModuleEvent
import ads.module.ModuleListener
import companion.CompanionAdOptions

/** Shows the companions of the ads it hears of; the showing comes with the ad-playback part. */
object CompanionDisplayManager : ModuleListener {
    class Settings(var companionOptions: CompanionAdOptions = CompanionAdOptions())

    var settings = Settings()

    fun cleanup() {
        settings = Settings()
    }

    override fun onEventReceived(moduleEvent: ModuleEvent) {}

    override fun onReceivedAdBaseManagerForModules(adBaseManager: AdBaseManagerForModules) {}
}
