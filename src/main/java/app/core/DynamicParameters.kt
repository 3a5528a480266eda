package app.core

import cs.AppVersionProvider

/** Values that stream headers in the startup config name as {placeholders}. */
object DynamicParameters {
    /** Replaces {appPackageName} and {appVersion} with the app's; other text stays as it is. */
    fun applyDynamicParameters(value: String): String =
        value.replace("{appPackageName}", AppCore.appPackageName).replace("{appVersion}", AppVersionProvider())
}
