/*
 * Checks FusedLocationProvider through three requests, all reported to one location listener. The
 * first request has no permission and fails at once. The second has permission but location
 * switched off, so it asks through the activity to switch it on; it pauses until the settings
 * result comes back, then reports a fix. The third is cancelled before any fix arrives. A fake
 * Google Play services package is installed first so that the provider treats the services as
 * present.
 */
package location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.renvolia.templateapp.MainActivity
import com.renvolia.templateapp.TemplateApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import provider.BaseLocationProvider
import provider.LocationEvent.EventType
import provider.LocationRequestInfo
import provider.ProviderListener
import provider.RequestType

@RunWith(RobolectricTestRunner::class)
class FusedLocationProviderTest {
    @Test
    fun asksToSwitchLocationOnThenReportsTheFixAndFailsWithoutPermission() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as TemplateApplication
        // The installed package and its application info are both marked enabled under the Play
        // services package name.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
        })
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val provider = FusedLocationProvider(ProviderConfig(app.lifecycleManager))
        val events = mutableListOf<Pair<EventType, Any?>>()
        // Each event is reduced to its type and either the fix's latitude or the bundle's
        // "gs_exception" text, which is null when neither is present.
        provider.addLocationListener { events.add(it.type to (it.location?.latitude ?: it.bundle?.getString("gs_exception"))) }
        val paused = mutableListOf<Boolean>()
        provider.setLocationProviderListener(object : ProviderListener {
            override fun onProviderNotSupported(provider: BaseLocationProvider<*>) {}
            override fun onPauseRequest() { paused.add(true) }
            override fun onResumeRequest() { paused.add(false) }
        })

        // Without location permission the request fails synchronously, before any looper idle,
        // with the message checked below.
        provider.requestLocation(LocationRequestInfo(RequestType.CURRENT_LOCATION), null)
        assertEquals(listOf(EventType.REQUEST_STARTED to null,
            EventType.REQUEST_FAILED to "App must have at least coarse location permission"), events)

        events.clear()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager).setLocationEnabled(false)
        // The activity is passed here so that the provider has somewhere to ask the user to switch
        // location on; with location off it calls onPauseRequest.
        provider.requestLocation(LocationRequestInfo(RequestType.CURRENT_LOCATION), activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), paused)
        shadowOf(locationManager).setLocationEnabled(true)
        // The settings result is delivered with REQUEST_CHECK_SETTINGS and RESULT_OK after
        // location is enabled; the request then resumes and the simulated fix is reported.
        shadowOf(activity).callOnActivityResult(FusedLocationProvider.REQUEST_CHECK_SETTINGS, Activity.RESULT_OK, null)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 51.5; longitude = -0.1 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), paused)
        // The second request reports only REQUEST_STARTED and the fix at latitude 51.5.
        assertEquals(listOf(EventType.REQUEST_STARTED to null, EventType.UPDATED to 51.5), events)

        // A one-shot request cancelled before its fix fails as cancelled
        events.clear()
        provider.requestLocation(LocationRequestInfo(RequestType.CURRENT_LOCATION), null)
        provider.cancelRequest()
        shadowOf(Looper.getMainLooper()).idle()
        // The failure entry carries null, since a cancel supplies neither a location nor
        // "gs_exception" text.
        assertEquals(listOf(EventType.REQUEST_STARTED to null, EventType.REQUEST_FAILED to null), events)
    }
}
