package app.analytics

import app.util.AppState

/** the app state is always a param */
fun defaultAnalyticsParams(): MutableMap<String, Any?> {
    // The map is returned mutable so callers can add their own params next to appState.
    val params: MutableMap<String, Any?> = mutableMapOf()
    params["appState"] = if (AppState.isInForeground) "fg" else "bg"
    return params
}
