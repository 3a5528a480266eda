package app.util

import android.content.Context
import app.analytics.AnalyticsLogger
import appcontext.AppStateHolder

/**
 * The one holder of the app's context and foreground state: AdSdkCore writes it (as [AdRuntime]),
 * the SDK's parts read it. Before AdSdkCore.initialize the context is the Application's, from
 * [AppStateHolder].
 */
object AppState {
    var mainContext: Context? = null

    val context: Context
        get() = mainContext ?: AppStateHolder.getInstance().appContext

    var isInForeground = false
        private set

    var analytics: AnalyticsLogger? = null

    fun setIsInForeground(value: Boolean) {
        isInForeground = value
    }
}

/** The name AdSdkCore writes the app state under. */
typealias AdRuntime = AppState

/** Whether the SDK may use the device location; the host app switches it through PermissionChecker. */
object LocationConfig {
    var enabled = true

    fun setLocationEnabled(value: Boolean) {
        enabled = value
    }
}
