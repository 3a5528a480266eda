// Stand-in for Google Maps (its renderer is not here): the map is reached through GoogleMapDelegateProxy over the
// binder of a MapDelegateBinder in this process, which keeps the markers, camera and my-location layer as state
// instead of drawing them. Its listeners are handed over as the map listener stubs.
package com.google.android.gms.maps

import android.location.Location
import app.maps.internal.GoogleMapDelegateHelper
import app.maps.internal.OnInfoWindowClickListenerStub
import app.maps.internal.OnMyLocationClickListenerStub
import app.maps.internal.OnPoiClickListenerStub
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import mapsbinder.IMarkerDelegate
import mapsmodel.PoiInfo

class GoogleMap internal constructor(private val map: MapDelegateBinder) {
    private val delegate = GoogleMapDelegateHelper.asInterface(map)
    val markers = mutableListOf<Marker>()
    val cameraPosition: CameraPosition get() = delegate.cameraPosition
    var isMyLocationEnabled: Boolean
        get() = delegate.isMyLocationEnabled
        set(value) = delegate.setMyLocationEnabled(value)

    fun addMarker(options: MarkerOptions): Marker =
        Marker(delegate.addMarker(options), options.position, options.title, options.snippet).also { markers.add(it) }

    fun clear() {
        delegate.clear()
        markers.clear()
    }

    fun animateCamera(update: CameraUpdate) = delegate.animateCamera(ObjectWrapper.wrap(update))

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) =
        delegate.setOnInfoWindowClickListener(listener?.let {
            object : OnInfoWindowClickListenerStub() {
                override fun onInfoWindowClick(marker: IMarkerDelegate?) {
                    markers.find { m -> m.delegate.asBinder() == marker?.asBinder() }?.let(it::onInfoWindowClick)
                }
            }
        })

    fun setOnMyLocationClickListener(listener: OnMyLocationClickListener?) =
        delegate.setOnMyLocationClickListener(listener?.let {
            object : OnMyLocationClickListenerStub() {
                override fun onMyLocationClick(location: Location) = it.onMyLocationClick(location)
            }
        })

    fun setOnPoiClickListener(listener: OnPoiClickListener?) =
        delegate.setOnPoiClickListener(listener?.let {
            object : OnPoiClickListenerStub() {
                override fun onPoiClick(poi: PoiInfo?) { if (poi != null) it.onPoiClick(poi) }
            }
        })

    // Taps on the map as a user would make them (the stand-in's renderer has no screen to tap).
    fun performInfoWindowClick(marker: Marker) = map.clickInfoWindow(marker.delegate.asBinder())
    fun performMyLocationClick(location: Location) = map.clickMyLocation(location)
    fun performPoiClick(poi: PoiInfo) = map.clickPoi(poi)

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    fun interface OnMyLocationClickListener {
        fun onMyLocationClick(location: Location)
    }

    fun interface OnPoiClickListener {
        fun onPoiClick(poi: PoiInfo)
    }
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

/** Named by the map creator's factory calls (app.maps.internal.IMapViewDelegate), which the map view never makes. */
abstract class GoogleMapOptions
abstract class StreetViewPanoramaOptions
