/*
 * Drives the map view through its fragment, from ready to markers, camera and my-location, against
 * the GoogleMap that the same fragment hands back. The view needs a fragment manager before it can
 * attach its map fragment. Idling the main looper lets the async map callbacks arrive. My-location
 * turns on only on a call made after coarse location permission is granted. Tap listeners are set
 * on the map itself.
 */
package com.renvolia.framework.map

import android.Manifest
import android.location.Location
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
    fun showsMarkersCentresShowsMyLocationOnlyWithPermissionAndHearsTaps() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val mapView = MapView(activity)
        activity.setContentView(mapView)
        var ready = false
        // The listener is set before the fragment manager so that the ready callback cannot be
        // missed.
        mapView.setListener { ready = true }
        mapView.setFragmentManager(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, ready)

        // The second marker has a null snippet and is still expected to appear, with title "c".
        mapView.setMarkers(listOf(MapMarker(1.0, 2.0, "a", "b"), MapMarker(3.0, 4.0, "c", null)))
        // The camera is expected to centre on these coordinates at MapView.DEFAULT_ZOOM_LEVEL.
        mapView.centerOnLocation(3.0, 4.0, null)
        // No location permission has been granted yet, so the check at 163 expects my-location to
        // stay off.
        mapView.showCurrentLocation(true)
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(resources.R.id.map) as SupportMapFragment).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a", "c"), map!!.markers.map { it.title })
        assertEquals(LatLng(3.0, 4.0) to MapView.DEFAULT_ZOOM_LEVEL, map!!.cameraPosition.target to map!!.cameraPosition.zoom)
        assertEquals(false, map!!.isMyLocationEnabled)
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // The call is repeated after the grant; the earlier refused call does not turn my-location
        // on by itself.
        mapView.showCurrentLocation(true)
        assertEquals(true, map!!.isMyLocationEnabled)

        // Taps on the map come back through the map listener stubs.
        val heard = mutableListOf<Any?>()
        map!!.setOnInfoWindowClickListener { heard += it.title }
        map!!.setOnMyLocationClickListener { heard += it.latitude }
        // markers[1] is the second marker set, titled "c", which is why "c" is expected first in
        // the list at 174.
        map!!.performInfoWindowClick(map!!.markers[1])
        map!!.performMyLocationClick(Location("gps").apply { latitude = 5.0 })
        assertEquals(listOf("c", 5.0), heard)
    }
}
