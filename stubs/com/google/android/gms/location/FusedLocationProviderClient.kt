// Stand-in for play-services-location (fused location needs the device's Play services): fixes come from the
// platform LocationManager, GPS for high accuracy and the network provider otherwise.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

@SuppressLint("MissingPermission")
class FusedLocationProviderClient(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val updates = mutableMapOf<LocationCallback, LocationListener>()

    /**
     * Only HIGH_ACCURACY picks GPS; low-power and no-power priorities still ask the network
     * provider, unlike the fused API, where no-power gets only fixes other apps request.
     */
    private fun provider(priority: Int) =
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER

    val lastLocation: Task<Location?>
        get() = Tasks.forResult(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })

    fun getCurrentLocation(priority: Int, token: CancellationToken): Task<Location?> {
        val source = TaskCompletionSource<Location?>(token)
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                manager.removeUpdates(this)
                source.trySetResult(location)
            }
        }
        token.onCanceledRequested { manager.removeUpdates(listener) }
        manager.requestLocationUpdates(provider(priority), 0L, 0f, listener, Looper.getMainLooper())
        return source.task
    }

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> {
        var left = request.numUpdates
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                if (System.currentTimeMillis() > request.expirationTime) {
                    removeLocationUpdates(callback)
                    return
                }
                callback.onLocationResult(LocationResult(listOf(location)))
                if (--left == 0) removeLocationUpdates(callback)
            }
        }
        updates[callback] = listener
        // The request's fastestInterval is not applied here, unlike in the library.
        manager.requestLocationUpdates(provider(request.priority), request.interval, request.smallestDisplacement, listener, looper)
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        updates.remove(callback)?.let { manager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
