package cloudbridge

/** Forwarding of app events to the server-side bridge; the app-settings check switches it on. */
object CloudBridge {
    @Volatile
    var isEnabled = false
        private set

    @JvmStatic
    fun enable() {
        isEnabled = true
    }
}
