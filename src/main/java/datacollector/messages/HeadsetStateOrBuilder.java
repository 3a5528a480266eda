/*
 * Read-only protobuf view of headset state: whether the jack is plugged, plus a level value. Each
 * field has a has method, since unset fields read false or 0.0.
 */
package datacollector.messages;

import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface HeadsetStateOrBuilder extends MessageLiteOrBuilder {
    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    boolean getJackPlugged();

    double getLevel();

    boolean hasJackPlugged();

    boolean hasLevel();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
