/*
 * Tests that the host app can switch a permission off for the SDK. It checks that both check paths
 * then report DENIED_BY_HOST_APP, that location is disabled and that one analytics event records
 * the switch.
 */
package app.permission

import ads.core.AdSdkCore
import android.Manifest
import android.content.pm.PackageManager
import app.analytics.AnalyticsListener
import app.util.LocationConfig
import com.obleno.common.analytics.AnalyticsEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionCheckerTest {
    @Test
    fun hostAppSwitchesPermissionOffForTheSdk() {
        val app = RuntimeEnvironment.getApplication()
        // The permission is really granted, so any denial later comes from the host switch and not
        // from the system.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val events = mutableListOf<AnalyticsEvent>()
        // Collects analytics events through a listener registered on the shared analytics object.
        AdSdkCore.analytics!!.add(object : AnalyticsListener {
            override fun onLog(event: AnalyticsEvent) { events += event }
            override fun onSend() {}
        })
        // While nothing is switched, the system's answer is passed through.
        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionChecker.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION))

        // Turning location off also turns off LocationConfig and logs exactly one permission-set
        // event.
        PermissionChecker.setPermissionStatus(Manifest.permission.ACCESS_FINE_LOCATION, false)
        assertEquals(PermissionChecker.DENIED_BY_HOST_APP, PermissionChecker.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION))
        assertEquals(PermissionChecker.DENIED_BY_HOST_APP, PermissionChecker.checkCallingOrSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION))
        assertFalse(LocationConfig.enabled)
        assertEquals("permission-set", events.single().eventName)
        assertEquals(mapOf("permissionName" to Manifest.permission.ACCESS_FINE_LOCATION, "permissionValue" to false), events.single().extra)

        // A name outside the SDK's list is neither switched nor logged, and counts as denied.
        PermissionChecker.setPermissionStatus("x.UNKNOWN", true)
        assertEquals(1, events.size)
        assertEquals(PermissionChecker.DENIED_BY_HOST_APP, PermissionChecker.checkSelfPermission(app, "x.UNKNOWN"))
        // Restores the shared state, so other tests in the same process see the defaults again.
        PermissionChecker.reinit()
        LocationConfig.setLocationEnabled(true)
    }
}
