// Stand-in for Google Maps (its renderer is not here): the map keeps its markers, camera and my-location layer
// as state instead of drawing them.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {
    val markers = mutableListOf<Marker>()
    var cameraTarget: LatLng? = null
        private set
    var cameraZoom = 0f
        private set
    var isMyLocationEnabled = false

    fun addMarker(options: MarkerOptions): Marker =
        Marker(options.position, options.title, options.snippet).also { markers.add(it) }

    fun clear() = markers.clear()

    fun animateCamera(update: CameraUpdate) {
        cameraTarget = update.target
        cameraZoom = update.zoom
    }
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
