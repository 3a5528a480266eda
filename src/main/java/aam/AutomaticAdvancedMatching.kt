package aam

/** Automatic advanced matching of app events; the app-settings check switches it on. */
object AutomaticAdvancedMatching {
    @Volatile
    var isEnabled = false
        private set

    @JvmStatic
    fun enable() {
        isEnabled = true
    }
}
