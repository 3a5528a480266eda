package com.obleno.common.analytics

import app.analytics.AnalyticsListenerRegistry

/** A diagnostic event of the SDK, logged through AdSdkCore.analytics. */
data class AnalyticsEvent @JvmOverloads constructor(
    val eventName: String,
    val source: String,
    val level: AnalyticsListenerRegistry.LogLevel,
    val extra: Map<String, Any>,
    val customParams: Map<String, Any?>? = null,
)
