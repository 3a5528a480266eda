/*
 * Pairs optional custom data with an id that defaults to a random UUID.
 */
package app.analytics

import java.util.UUID

data class AnalyticsLifecycle(
    val customData: AnalyticsCustomData?,
    val id: String = UUID.randomUUID().toString(),
)
