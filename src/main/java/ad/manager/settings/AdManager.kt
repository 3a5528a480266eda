/*
 * Extends AdBaseManager with settings, playback control, prepare and reset, and a listener of its
 * own AdManagerListener type.
 */
package ad.manager.settings

import adbase.Ad
import adbase.AdBaseManager
import adbase.AdBaseManagerAdapter
import adbase.AdBaseManagerListener
import app.analytics.AnalyticsCustomData

interface AdManager : AdBaseManager {

    var adManagerSettings: AdManagerSettings
    fun pause()
    fun play()
    fun resume()
    /**
     * The default body does nothing, so implementers need not handle skips with an error.
     */
    fun skipAd(error: Error) {}

    override val currentTime: Double
    override val ads: List<Ad>
    override var analyticsCustomData: AnalyticsCustomData?
    fun prepare()
    override fun setAdapter(adapter: AdBaseManagerAdapter)
    /**
     * By default the base listener is ignored, and events go to the AdManagerListener setter.
     */
    override fun setListener(listener: AdBaseManagerListener) {}
    override fun skipAd()
    override fun removeAdBaseManagerListener()
    override fun removeAdBaseManagerAdapter()
    fun setListener(listener: AdManagerListener?)
    fun reset()
    fun removeAdManagerListener()
}
