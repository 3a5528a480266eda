/*
 * Read-only protobuf view of a batch of sensor readings. It holds two repeated lists of
 * Dynamic.SensorData, acc and gyro, plus header fields and the epoch of the first entry.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Common;
import com.obleno.datacollector.internal.proto.messages.Dynamic;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface SensorBatchOrBuilder extends MessageLiteOrBuilder {
    /**
     * Each list has its own count and is indexed from 0 to that count - 1.
     */
    Dynamic.SensorData getAcc(int index);

    int getAccCount();

    List<Dynamic.SensorData> getAccList();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    /**
     * Reads 0 when unset; hasFirstEntryEpoch tells the two apart.
     */
    long getFirstEntryEpoch();

    Dynamic.SensorData getGyro(int index);

    int getGyroCount();

    List<Dynamic.SensorData> getGyroList();

    Common.HeaderFields getHeaderFields();

    boolean hasFirstEntryEpoch();

    boolean hasHeaderFields();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
