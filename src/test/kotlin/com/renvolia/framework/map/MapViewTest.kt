package com.renvolia.framework.map

import android.Manifest
import android.os.Looper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.renvolia.framework.map.google.view.MapView
import com.renvolia.templateapp.MainActivity
import model.MapMarker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapViewTest {
    @Test
    fun showsMarkersCentresAndShowsMyLocationOnlyWithPermission() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val mapView = MapView(activity)
        activity.setContentView(mapView)
        var ready = false
        mapView.setListener { ready = true }
        mapView.setFragmentManager(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, ready)

        mapView.setMarkers(listOf(MapMarker(1.0, 2.0, "a", "b"), MapMarker(3.0, 4.0, "c", null)))
        mapView.centerOnLocation(3.0, 4.0, null)
        mapView.showCurrentLocation(true)
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(resources.R.id.map) as SupportMapFragment).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a", "c"), map!!.markers.map { it.title })
        assertEquals(LatLng(3.0, 4.0) to MapView.DEFAULT_ZOOM_LEVEL, map!!.cameraTarget to map!!.cameraZoom)
        assertEquals(false, map!!.isMyLocationEnabled)
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        mapView.showCurrentLocation(true)
        assertEquals(true, map!!.isMyLocationEnabled)
    }
}
