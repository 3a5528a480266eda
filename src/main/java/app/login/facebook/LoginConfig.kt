/*
 * Optional login settings; defaultConfig holds neither a lifecycle manager nor language strings.
 */
package app.login.facebook

import lifecycle.LifecycleManager
import login.LanguageStrings

data class LoginConfig(
    val lifecycleManager: LifecycleManager? = null,
    val languageStrings: LanguageStrings? = null
) {
    companion object {
        val defaultConfig = LoginConfig()
    }
}
