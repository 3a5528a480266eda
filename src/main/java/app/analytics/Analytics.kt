package app.analytics

object Analytics {
    /** The level of an analytics event. */
    typealias Level = AnalyticsListenerRegistry.LogLevel
}
