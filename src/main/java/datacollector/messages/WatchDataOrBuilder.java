/*
 * Reads a protobuf-lite message with three boolean fields (paired, watch SDK used and app
 * installed), each with a has-method.
 */
package datacollector.messages;

import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface WatchDataOrBuilder extends MessageLiteOrBuilder {
    boolean getPaired();
    boolean hasPaired();

    boolean getWatchSDKUsed();
    boolean hasWatchSDKUsed();

    boolean getAppIsInstalled();
    boolean hasAppIsInstalled();

    @Override
    MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
