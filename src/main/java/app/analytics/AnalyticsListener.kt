/*
 * Two callbacks: one takes a logged analytics event, the other takes nothing.
 */
package app.analytics

import com.obleno.common.analytics.AnalyticsEvent

interface AnalyticsListener {
    fun onLog(event: AnalyticsEvent)
    fun onSend()
}
