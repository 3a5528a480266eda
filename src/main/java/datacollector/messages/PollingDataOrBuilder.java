/*
 * Declares read access to a protobuf-lite polling snapshot: brightness, output, UI mode,
 * permissions, mic status, header fields, audio session, Wi-Fi, battery, Bluetooth, watch data, ad
 * info and activity records. Each singular field pairs a getter with a has-method. The activity
 * data field is repeated and is read as a list, by index or by count.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Common;
import com.obleno.datacollector.internal.proto.messages.Polling;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface PollingDataOrBuilder extends MessageLiteOrBuilder {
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

    Common.HeaderFields getHeaderFields();
    boolean hasHeaderFields();

    Polling.AudioSession getAudioSession();
    boolean hasAudioSession();

    Common.Wifi getWifi();
    boolean hasWifi();

    Common.Battery getBattery();
    boolean hasBattery();

    Common.Bluetooth getBluetooth();
    boolean hasBluetooth();

    Polling.WatchData getWatchData();
    boolean hasWatchData();

    /**
     * Returns a single Polling.AdInfo message, not a list, despite the plural name.
     */
    Polling.AdInfo getAdInfos();
    boolean hasAdInfos();

    List<Polling.ActivityData> getActivityDataList();
    /**
     * The index runs from 0 to getActivityDataCount() minus one.
     */
    Polling.ActivityData getActivityData(int index);
    int getActivityDataCount();

    @Override
    MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
