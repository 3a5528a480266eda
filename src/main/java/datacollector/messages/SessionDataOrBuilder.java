/*
 * Combines, in a protobuf-lite session message, the polling snapshot's display, audio, ad, Wi-Fi,
 * battery and Bluetooth fields with identity and version data. That data covers player, listener
 * and installation IDs, client version, timestamp, an ad-tracking flag and schema version. It has
 * no repeated fields, header fields, watch data or activity records. Each field pairs a getter
 * with a has-method, and string fields add a Bytes form.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Common;
import com.obleno.datacollector.internal.proto.messages.Polling;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface SessionDataOrBuilder extends MessageLiteOrBuilder {
    double getBrightness();
    boolean hasBrightness();

    Common.Output getOutput();
    boolean hasOutput();

    int getUiMode();
    boolean hasUiMode();

    String getPermissions();
    ByteString getPermissionsBytes();
    boolean hasPermissions();

    int getMicStatus();
    boolean hasMicStatus();

    Polling.AudioSession getAudioSession();
    boolean hasAudioSession();

    Polling.AdInfo getAdInfos();
    boolean hasAdInfos();

    Common.Wifi getWifi();
    boolean hasWifi();

    Common.Battery getBattery();
    boolean hasBattery();

    Common.Bluetooth getBluetooth();
    boolean hasBluetooth();

    String getPlayerID();
    ByteString getPlayerIDBytes();
    boolean hasPlayerID();

    String getListenerID();
    ByteString getListenerIDBytes();
    boolean hasListenerID();

    String getInstallationID();
    ByteString getInstallationIDBytes();
    boolean hasInstallationID();

    String getClientVersion();
    ByteString getClientVersionBytes();
    boolean hasClientVersion();

    /**
     * A 64-bit long, the same type as the full profile's timestamp.
     */
    long getTimestamp();
    boolean hasTimestamp();

    boolean getLimitAdTracking();
    boolean hasLimitAdTracking();

    int getSchemaVersion();
    boolean hasSchemaVersion();

    @Override
    MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
