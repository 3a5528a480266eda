/*
 * Reads a protobuf-lite message that pairs an app name string with an installed flag, each with a
 * presence check.
 */
package datacollector.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface InstalledAppOrBuilder extends MessageLiteOrBuilder {
    String getName();
    ByteString getNameBytes();
    boolean hasName();

    boolean getInstalled();
    boolean hasInstalled();

    @Override
    MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
