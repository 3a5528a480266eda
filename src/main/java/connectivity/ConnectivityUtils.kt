package connectivity

import android.content.Context
import network.isConnected

object ConnectivityUtils {
    /** True when the active network is connected. */
    fun isConnected(context: Context): Boolean = context.isConnected()
}
