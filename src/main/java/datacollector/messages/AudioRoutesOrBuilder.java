/*
 * Read-only protobuf view of audio routes as two repeated lists of Polling.AudioDevice entries,
 * inputs and outputs.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Polling;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface AudioRoutesOrBuilder extends MessageLiteOrBuilder {
    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    /**
     * Valid indexes run from 0 to getInputsCount() - 1; the list form holds the same entries in
     * the same order.
     */
    Polling.AudioDevice getInputs(int index);

    int getInputsCount();

    List<Polling.AudioDevice> getInputsList();

    Polling.AudioDevice getOutputs(int index);

    int getOutputsCount();

    List<Polling.AudioDevice> getOutputsList();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
