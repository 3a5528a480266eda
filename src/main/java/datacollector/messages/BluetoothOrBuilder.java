/*
 * Read-only protobuf view of Bluetooth state: a state string, a device name, a connected flag and
 * a repeated list of Common.BluetoothDevice entries.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Common;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface BluetoothOrBuilder extends MessageLiteOrBuilder {
    boolean getConnected();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    String getDeviceName();

    ByteString getDeviceNameBytes();

    /**
     * The index must lie between 0 and getDevicesCount() - 1. The repeated field has no has
     * method, so an empty list is how no devices shows.
     */
    Common.BluetoothDevice getDevices(int index);

    int getDevicesCount();

    List<Common.BluetoothDevice> getDevicesList();

    String getState();

    ByteString getStateBytes();

    boolean hasConnected();

    boolean hasDeviceName();

    boolean hasState();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
