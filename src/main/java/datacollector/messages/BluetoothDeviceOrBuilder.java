/*
 * Read-only protobuf view, shared by message and builder, of one Bluetooth device: address, name,
 * class, profile and connection flag, each with a has method.
 */
package datacollector.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface BluetoothDeviceOrBuilder extends MessageLiteOrBuilder {
    /**
     * Each string field also comes as a ByteString through the matching Bytes getter, holding its
     * UTF-8 encoding.
     */
    String getAddress();

    ByteString getAddressBytes();

    String getBluetoothClass();

    ByteString getBluetoothClassBytes();

    boolean getConnected();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    String getName();

    ByteString getNameBytes();

    String getProfile();

    ByteString getProfileBytes();

    boolean hasAddress();

    boolean hasBluetoothClass();

    boolean hasConnected();

    boolean hasName();

    boolean hasProfile();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
