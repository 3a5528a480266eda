/*
 * Read-only protobuf view, shared by message and builder, of an ad event with ad ID, ad duration
 * and epoch; each has method tells whether its field was set rather than defaulted.
 */
package datacollector.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface AdEventOrBuilder extends MessageLiteOrBuilder {
    long getAdDuration();

    String getAdID();

    ByteString getAdIDBytes();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    long getEpoch();

    boolean hasAdDuration();

    boolean hasAdID();

    boolean hasEpoch();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
