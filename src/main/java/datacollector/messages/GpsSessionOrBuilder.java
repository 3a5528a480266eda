/*
 * Read-only protobuf view of a GPS session record. It holds a Tracking.Gps payload plus
 * identifying fields: client version, installation, listener and player IDs, schema version,
 * timestamp and a limit-ad-tracking flag.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Tracking;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface GpsSessionOrBuilder extends MessageLiteOrBuilder {
    String getClientVersion();

    ByteString getClientVersionBytes();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    Tracking.Gps getGps();

    String getInstallationID();

    ByteString getInstallationIDBytes();

    /**
     * Reads false when unset; hasLimitAdTracking tells unset from an explicit false.
     */
    boolean getLimitAdTracking();

    String getListenerID();

    ByteString getListenerIDBytes();

    String getPlayerID();

    ByteString getPlayerIDBytes();

    /**
     * Unset numeric fields such as this and the timestamp read 0.
     */
    int getSchemaVersion();

    long getTimestamp();

    boolean hasClientVersion();

    boolean hasGps();

    boolean hasInstallationID();

    boolean hasLimitAdTracking();

    boolean hasListenerID();

    boolean hasPlayerID();

    boolean hasSchemaVersion();

    boolean hasTimestamp();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
