// Stand-in for the IAB Open Measurement SDK's entry class (not served here): activation flag only.
package i7

import android.content.Context

object Omid {
    private var active = false

    @JvmStatic
    fun activate(context: Context) {
        active = true
    }

    @JvmStatic
    fun isActive() = active
}
