/*
 * Sets up a sign-in provider with an optional lifecycle manager and error texts; defaultConfig
 * holds neither.
 */
package signin

import lifecycle.LifecycleManager
import login.LanguageStrings

data class ProviderConfig(
    val lifecycleManager: LifecycleManager? = null,
    val languageStrings: LanguageStrings? = null
) {
    companion object {
        val defaultConfig = ProviderConfig()
    }
}
