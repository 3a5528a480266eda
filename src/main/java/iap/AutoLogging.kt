package iap

/** Automatic logging of in-app purchase events; the app-settings check switches it on. */
object AutoLogging {
    @Volatile
    var isEnabled = false
        private set

    @JvmStatic
    fun enableAutoLogging() {
        isEnabled = true
    }
}
