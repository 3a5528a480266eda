/*
 * Custom view that wraps the GoogleMap supplied by a SupportMapFragment, looked up by id through a
 * caller-given FragmentManager. The caller must call setFragmentManager so the fragment delivers
 * the map asynchronously to mapReadyCallback, which stores it and notifies the listener. Until
 * then, centerOnLocation, setMarkers and showCurrentLocation have no map to act on and do nothing.
 * Detaching from the window drops both listener and callback, so a later setFragmentManager call
 * no longer requests the map.
 */
package com.renvolia.framework.map.google.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import resources.R
import model.MapListener
import model.MapMarker

class MapView : FrameLayout {

    private var listener:          MapListener?      =                     null
    private var lastLatLng: LatLng? =                                      null

    private var googleMap:      GoogleMap?            =                             null
    /**
     * The lambda captures this view; it is cleared on detach.
     */
    var mapReadyCallback: OnMapReadyCallback? =                         OnMapReadyCallback { handleMapReady(this, it) }

    companion object {

        private fun handleMapReady(mapView: MapView, googleMap: GoogleMap) {
            mapView.googleMap = googleMap
            mapView.listener?.onMapReady()
        }

        /**
         * Used whenever centerOnLocation gets a null zoom.
         */
        const val DEFAULT_ZOOM_LEVEL = 6f

    }

    constructor(context: Context) : super(context) { inflateLayout() }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { inflateLayout() }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { inflateLayout() }

    private fun inflateLayout() { View.inflate(context, R.layout.map, this) }

    fun centerOnLocation(lat: Double, lon: Double, zoom: Float?) {
        // With zoom null, for example (52.0, 4.0, null), the camera animates to that point at zoom
        // 6.
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), zoom ?: DEFAULT_ZOOM_LEVEL))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        listener = null
        mapReadyCallback = null
    }

    fun setFragmentManager(fragmentManager: FragmentManager) {
        // A missing fragment skips the request, while a fragment of another type makes the cast
        // throw.
        mapReadyCallback?.let { (fragmentManager.findFragmentById(R.id.map) as SupportMapFragment?)?.getMapAsync(it) }
    }

    fun setListener(listener: MapListener?) {
        this.listener = listener
    }

    fun setMarkers(markers: List<MapMarker>?) {
        // A null list keeps existing markers; an empty list only clears the map.
        markers ?: return
        googleMap?.clear()
        markers.forEach {
            // lastLatLng ends as the last marker's position and is written only here.
            lastLatLng = LatLng(it.latitude, it.longitude)
            lastLatLng?.let { latLng -> googleMap?.addMarker(MarkerOptions().position(latLng).title(it.title).snippet(it.snippet)) }
        }
    }

    fun showCurrentLocation(show: Boolean) {
        // Either fine or coarse permission suffices; with neither, the setter, which requires a
        // location permission, is skipped silently.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {  googleMap?.isMyLocationEnabled = show }
    }

}
