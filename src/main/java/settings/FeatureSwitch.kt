package settings

/** A feature that starts off and that the app-settings check switches on. */
open class FeatureSwitch {
    @Volatile
    var isEnabled = false
        private set

    fun enable() {
        isEnabled = true
    }
}
