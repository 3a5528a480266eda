/*
 * Describes one sensor as a protobuf-lite message. It has string key, name and vendor, int type,
 * version, delays, FIFO counts and reporting mode, double range, resolution and power, and a
 * default flag. Every field has a has-method, so an unset value can be told apart from zero or
 * false.
 */
package datacollector.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface SensorOrBuilder extends MessageLiteOrBuilder {
    /**
     * Only the three string fields offer a Bytes form.
     */
    String getKey();
    ByteString getKeyBytes();
    boolean hasKey();

    String getName();
    ByteString getNameBytes();
    boolean hasName();

    String getVendor();
    ByteString getVendorBytes();
    boolean hasVendor();

    int getType();
    boolean hasType();

    int getVersion();
    boolean hasVersion();

    boolean getIsDefault();
    boolean hasIsDefault();

    double getMaximumRange();
    boolean hasMaximumRange();

    double getResolution();
    boolean hasResolution();

    double getPower();
    boolean hasPower();

    int getMinDelay();
    boolean hasMinDelay();

    int getMaxDelay();
    boolean hasMaxDelay();

    int getFifoMaxEventCount();
    boolean hasFifoMaxEventCount();

    int getFifoReservedEventCount();
    boolean hasFifoReservedEventCount();

    int getReportingMode();
    boolean hasReportingMode();

    @Override
    MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
