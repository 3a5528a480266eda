/*
 * Checks that SensorModelMapper copies each Profile.Sensor field into SensorModel, in the order
 * the builder sets them. The full profile goes through a serialize and parse round trip, and its
 * explicit zeros come back as 0. In the bare profile the unset key and last four fields come back
 * null, while other unset fields take the proto defaults. So the mapper tells a set zero from an
 * unset field.
 */
package sensor

import com.obleno.datacollector.internal.model.SensorModel
import com.obleno.datacollector.internal.proto.messages.Profile
import org.junit.Assert.assertEquals
import org.junit.Test

class SensorModelMapperTest {

    @Test
    fun mapsSensorProfileWithUnsetOptionalsAsNull() {
        val mapper = SensorModelMapper()
        val full = Profile.Sensor.newBuilder().setType(1).setKey("k").setIsDefault(true).setName("accel")
                .setVendor("Bosch").setVersion(2).setPower(0.5).setResolution(0.1).setMinDelay(10)
                .setMaximumRange(20.0).setFifoMaxEventCount(0).setFifoReservedEventCount(3).setMaxDelay(4)
                .setReportingMode(0).build()
        assertEquals(SensorModel(1, "k", true, "accel", "Bosch", 2, 0.5, 0.1, 10, 20.0, 0, 3, 4, 0),
                mapper.instanceFromProtoStructure(Profile.Sensor.parseFrom(full.toByteArray())))

        val bare = Profile.Sensor.newBuilder().setType(4).setName("gyro").build()
        assertEquals(SensorModel(4, null, false, "gyro", "", 0, 0.0, 0.0, 0, 0.0, null, null, null, null),
                mapper.instanceFromProtoStructure(bare))
    }
}
