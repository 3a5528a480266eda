/*
 * Declares what ModuleEventBroadcaster needs from a manager: it casts each AdBaseManager it hears
 * from to this type and drops events from managers that are not one. Besides re-declared
 * AdBaseManager members, it exposes nullable handles (player, analytics, reporting, macros, nonce
 * handler, view id), so a module must handle each one being absent.
 */
package ads.module

import app.ads.impl.ImpressionsAndTrackingsReporting
import app.analytics.AnalyticsCustomData
import app.analytics.AnalyticsLifecycle
import app.util.AdPlayer
import adbase.AdBaseManager
import adbase.AdBaseManagerAdapter
import adbase.AdBaseManagerListener
import macro.MacroContext
import pal.PalNonceHandler

/**
 * Gives modules access to data and methods of the AdBaseManager they are attached to.
 */
interface AdBaseManagerForModules : AdBaseManager {
    fun addAd(ad: ModuleAd)

    val adBaseManagerAdapter: AdBaseManagerAdapter?
    override var analyticsCustomData: AnalyticsCustomData?
    override val currentTime: Double
    override fun setAdapter(adapter: AdBaseManagerAdapter)
    override fun removeAdBaseManagerAdapter()
    override fun setListener(listener: AdBaseManagerListener)
    override fun removeAdBaseManagerListener()
    override val ads: MutableList<*>
    override fun skipAd()

    val adPlayer: AdPlayer?
    val analyticsLifecycle: AnalyticsLifecycle?
    val impressionsAndTrackingsReporting: ImpressionsAndTrackingsReporting?
    val macroContext: MacroContext?
    val palNonceHandler: PalNonceHandler?
    val videoViewId: Int?
}
