/*
 * Holds an optional map of custom analytics parameters, with nullable values.
 */
package app.analytics

data class AnalyticsCustomData(val params: Map<String, Any?>?)
