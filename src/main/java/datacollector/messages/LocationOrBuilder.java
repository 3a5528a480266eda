/*
 * Read-only protobuf view of one location fix. It holds latitude, longitude, altitude, horizontal
 * and vertical accuracy, speed, epoch, a provider string and a repeated list of
 * Tracking.PlacemarksGeocode entries.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Tracking;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface LocationOrBuilder extends MessageLiteOrBuilder {
    double getAlt();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    long getEpoch();

    double getHAccuracy();

    /**
     * Coordinate getters return 0.0 when unset, which is also a valid latitude or longitude, so
     * check hasLat and hasLong first.
     */
    double getLat();

    double getLong();

    /**
     * The index ranges from 0 to getPlacemarksGeocodeCount() - 1.
     */
    Tracking.PlacemarksGeocode getPlacemarksGeocode(int index);

    int getPlacemarksGeocodeCount();

    List<Tracking.PlacemarksGeocode> getPlacemarksGeocodeList();

    String getProvider();

    ByteString getProviderBytes();

    double getSpeed();

    double getVAccuracy();

    boolean hasAlt();

    boolean hasEpoch();

    boolean hasHAccuracy();

    boolean hasLat();

    boolean hasLong();

    boolean hasProvider();

    boolean hasSpeed();

    boolean hasVAccuracy();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
