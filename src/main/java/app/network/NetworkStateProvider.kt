package app.network

import android.content.Context
import network.NetworkConnection
import network.monitor.NetworkStateMonitor

/**
 * Holds the app's [NetworkStateMonitor], created and initialized by [start] from the app's start.
 */
object NetworkStateProvider {
    private var monitor: NetworkStateMonitor? = null

    /** Null until [start] runs and the first network event arrives. */
    val currentNetworkState: NetworkConnection?
        get() = monitor?.getCurrentNetworkState()

    fun start(context: Context) {
        monitor = NetworkStateMonitor(context.applicationContext).apply { initialize() }
    }
}
