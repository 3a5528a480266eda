/*
 * Read-only protobuf view of battery state: a charge level, a status string and a charging flag.
 */
package datacollector.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface BatteryStateOrBuilder extends MessageLiteOrBuilder {
    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    boolean getCharging();

    /**
     * Returns 0.0 when unset, so check hasLevel before treating 0.0 as a real reading.
     */
    double getLevel();

    String getStatus();

    ByteString getStatusBytes();

    boolean hasCharging();

    boolean hasLevel();

    boolean hasStatus();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
