package datafilter

/** Restrictive filtering of the data sent with app events; the app-settings check switches it on. */
object RestrictiveDataFiltering {
    @Volatile
    var isEnabled = false
        private set

    @JvmStatic
    fun enable() {
        isEnabled = true
    }
}
