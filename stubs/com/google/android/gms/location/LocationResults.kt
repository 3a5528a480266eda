// Stand-in for play-services-location (fused location needs the device's Play services): results and callback.
package com.google.android.gms.location

import android.location.Location

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

class LocationAvailability(val isLocationAvailable: Boolean)

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
    open fun onLocationAvailability(availability: LocationAvailability) {}
}
