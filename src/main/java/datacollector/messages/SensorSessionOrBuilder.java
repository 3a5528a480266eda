/*
 * Read-only protobuf view of a sensor session. It holds the acc and gyro lists of
 * Dynamic.SensorData and the first-entry epoch, as in the sensor batch view. These are combined
 * with the session identity fields: client version, installation, listener and player IDs, schema
 * version, timestamp and a limit-ad-tracking flag.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Dynamic;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface SensorSessionOrBuilder extends MessageLiteOrBuilder {
    /**
     * The index runs from 0 to getAccCount() - 1; the gyro list is counted and indexed separately.
     */
    Dynamic.SensorData getAcc(int index);

    int getAccCount();

    List<Dynamic.SensorData> getAccList();

    String getClientVersion();

    ByteString getClientVersionBytes();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    /**
     * Reads 0 when unset; check hasFirstEntryEpoch before using it.
     */
    long getFirstEntryEpoch();

    Dynamic.SensorData getGyro(int index);

    int getGyroCount();

    List<Dynamic.SensorData> getGyroList();

    String getInstallationID();

    ByteString getInstallationIDBytes();

    boolean getLimitAdTracking();

    String getListenerID();

    ByteString getListenerIDBytes();

    String getPlayerID();

    ByteString getPlayerIDBytes();

    int getSchemaVersion();

    long getTimestamp();

    boolean hasClientVersion();

    boolean hasFirstEntryEpoch();

    boolean hasInstallationID();

    boolean hasLimitAdTracking();

    boolean hasListenerID();

    boolean hasPlayerID();

    boolean hasSchemaVersion();

    boolean hasTimestamp();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
