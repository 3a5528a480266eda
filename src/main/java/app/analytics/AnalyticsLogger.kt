/*
 * Analytics logger contract: log events, send, and add or remove listeners from the inherited
 * registry.
 */
package app.analytics

import com.obleno.common.analytics.AnalyticsEvent

interface AnalyticsLogger : AnalyticsListenerRegistry {

    fun log(event: AnalyticsEvent)

    fun send()

    override fun add(listener: AnalyticsListener)

    override fun remove(listener: AnalyticsListener)
}
