package adbase

import app.analytics.AnalyticsCustomData

/** An ad manager: its ads, the play head, and the listener and adapter it reports to. */
interface AdBaseManager {
    var analyticsCustomData: AnalyticsCustomData?
    val currentTime: Double
    val ads: List<*>
    fun setAdapter(adapter: AdBaseManagerAdapter)
    fun removeAdBaseManagerAdapter()
    fun setListener(listener: AdBaseManagerListener)
    fun removeAdBaseManagerListener()
    fun skipAd()
}

/** Gets every event of an ad manager. */
interface AdBaseManagerListener {
    fun onEventErrorReceived(adBaseManager: AdBaseManager, event: AdEvent2, error: Error)
    fun onEventReceived(adBaseManager: AdBaseManager, event: AdEvent2)
}

/** Set on an ad manager by the integrator. */
interface AdBaseManagerAdapter
