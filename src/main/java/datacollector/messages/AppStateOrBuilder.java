/*
 * Declares read access to a protobuf-lite message with a state string, a background flag and a
 * nested Polling.AudioSession, each paired with a presence check.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Polling;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface AppStateOrBuilder extends MessageLiteOrBuilder {
    String getState();
    /**
     * Gives the state string as raw bytes, the form in which protobuf stores string fields.
     */
    ByteString getStateBytes();
    boolean hasState();

    boolean getRunningInBackground();
    boolean hasRunningInBackground();

    Polling.AudioSession getAudioSession();
    boolean hasAudioSession();

    @Override
    MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
