/*
 * Builds protobuf messages, round-trips them through bytes and reads them back through the
 * OrBuilder view interfaces that the generated classes are assigned to. The checks lean on field
 * presence: a field set to its default value still reports has…() true, while an unset field
 * reports false and reads as its default. Nested messages, repeated fields and a builder before
 * build() are read through the same kind of interface.
 */
package datacollector.messages

import com.obleno.datacollector.internal.proto.messages.Common
import com.obleno.datacollector.internal.proto.messages.Profile
import com.obleno.datacollector.internal.proto.messages.Tracking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TelemetryMessagesTest {

    @Test
    fun messagesReadBackThroughTheirReadViewsAfterARoundTrip() {
        val profile = Profile.DeviceProfile.newBuilder()
                .setBrand("Acme")
                .setMicStatus(0)
                .setBattery(Common.Battery.newBuilder().setLevel(0.5).setCharging(false))
                .addSensors(Profile.Sensor.newBuilder().setName("accel").setType(1))
                .setHeaderFields(Common.HeaderFields.newBuilder().setPlayerID("p1"))
                .build()
        val parsed = Profile.DeviceProfile.parseFrom(profile.toByteArray())
        // The parsed message equals the built one, so no set field was lost in serialization.
        assertEquals(profile, parsed)

        // Assigning to the interface type shows the parsed message implements
        // DeviceProfileOrBuilder.
        val view: DeviceProfileOrBuilder = parsed
        assertTrue(view.hasBrand() && view.brand == "Acme")
        assertTrue(view.hasMicStatus() && view.micStatus == 0)
        assertFalse(view.hasModel() || view.hasCarrier())
        // An unset string field reads as the empty string, not null.
        assertEquals("", view.model)
        val battery: BatteryStateOrBuilder = view.battery
        // charging was set to false yet hasCharging() is true.
        assertTrue(battery.hasCharging() && !battery.charging && battery.level == 0.5)
        assertFalse(battery.hasStatus())
        val sensor: SensorOrBuilder = view.getSensors(0)
        assertTrue(sensor.name == "accel" && sensor.hasType() && !sensor.hasMaxDelay())
        assertEquals("p1", view.headerFields.playerID)

        val event = Tracking.GpsEvent.newBuilder()
                .setGps(Tracking.Gps.newBuilder().setLat(48.1).setLong(11.5)
                        .addPlacemarksGeocode(Tracking.PlacemarksGeocode.newBuilder().addAreasOfInterest("Park")))
                .build()
        // This message round-trips through a ByteString rather than a byte array.
        val gpsView: GpsEventOrBuilder = Tracking.GpsEvent.parseFrom(event.toByteString())
        val location: LocationOrBuilder = gpsView.gps
        assertTrue(location.lat == 48.1 && location.long == 11.5 && !location.hasAlt() && !gpsView.hasHeaderFields())
        val address: GeocodedAddressOrBuilder = location.getPlacemarksGeocode(0)
        assertEquals(listOf("Park"), address.areasOfInterestList)
        assertFalse(address.hasName())

        // A builder also implements the view interface, and hasSsid() reflects what has been set
        // before build().
        val builderView: WifiStateOrBuilder = Common.Wifi.newBuilder().setSsid("home")
        assertTrue(builderView.hasSsid() && !builderView.hasConnected())
    }
}
