/*
 * Converts a protobuf Profile.Sensor message into a SensorModel. Required fields are copied as
 * they are, while each optional field that is not set becomes null instead of the protobuf
 * default.
 */
package sensor

import com.obleno.datacollector.internal.model.SensorModel
import com.obleno.datacollector.internal.proto.messages.Profile

internal class SensorModelMapper {

    /**
     * Presence is tested with the generated has-accessors because an unset numeric field reads as
     * 0. For example, a sensor without maxDelay gets maxDelay = null, not 0.
     */
    fun instanceFromProtoStructure(sensor: Profile.Sensor): SensorModel {
        // optional fields are initialized only when present in the original data set
        val key: String? = if (sensor.hasKey()) sensor.key else null

        val fifoMaxEventCount: Int? =
                if (sensor.hasFifoMaxEventCount()) sensor.fifoMaxEventCount else null

        val fifoReservedEventCount: Int? =
                if (sensor.hasFifoReservedEventCount()) sensor.fifoReservedEventCount else null

        val maxDelay: Int? = if (sensor.hasMaxDelay()) sensor.maxDelay else null

        val reportingMode: Int? = if (sensor.hasReportingMode()) sensor.reportingMode else null

        // The arguments are positional, so their order must match SensorModel's constructor
        // parameters exactly.
        return SensorModel(
                sensor.type,
                key,
                sensor.isDefault,
                sensor.name,
                sensor.vendor,
                sensor.version,
                sensor.power,
                sensor.resolution,
                sensor.minDelay,
                sensor.maximumRange,
                fifoMaxEventCount,
                fifoReservedEventCount,
                maxDelay,
                reportingMode
        )
    }

}
