/*
 * Read-only protobuf view of one sensor sample with six scalar fields. Each field is paired with a
 * has method, since unset fields read as 0, 0.0 or false.
 */
package datacollector.messages;

import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface SensorSampleOrBuilder extends MessageLiteOrBuilder {
    int getA();

    boolean getB();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    long getT();

    double getX();

    double getY();

    double getZ();

    boolean hasA();

    boolean hasB();

    boolean hasT();

    boolean hasX();

    boolean hasY();

    boolean hasZ();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
