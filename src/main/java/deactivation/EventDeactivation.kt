package deactivation

/** Deactivation of the app events that the settings name; the app-settings check switches it on. */
object EventDeactivation {
    @Volatile
    var isEnabled = false
        private set

    @JvmStatic
    fun enable() {
        isEnabled = true
    }
}
