/*
 * Read-only protobuf view, shared by message and builder, of one audio device: name, type and a
 * voice-call input/output flag.
 */
package datacollector.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface AudioDeviceOrBuilder extends MessageLiteOrBuilder {
    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    String getName();

    ByteString getNameBytes();

    String getType();

    ByteString getTypeBytes();

    /**
     * Returns false when unset; hasVoiceCallIO tells that apart from an explicit false.
     */
    boolean getVoiceCallIO();

    boolean hasName();

    boolean hasType();

    boolean hasVoiceCallIO();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
