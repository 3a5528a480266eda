/*
 * Read-only protobuf view of Wi-Fi state: an SSID string, a state string and a connected flag.
 */
package datacollector.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface WifiStateOrBuilder extends MessageLiteOrBuilder {
    /**
     * Reads false when unset; hasConnected tells unset from an explicit false.
     */
    boolean getConnected();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    String getSsid();

    ByteString getSsidBytes();

    String getState();

    ByteString getStateBytes();

    boolean hasConnected();

    boolean hasSsid();

    boolean hasState();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
