package privacy

/** Privacy protection of app events; the app-settings check switches it on. */
object PrivacyProtection {
    @Volatile
    var isEnabled = false
        private set

    @JvmStatic
    fun enable() {
        isEnabled = true
    }
}
