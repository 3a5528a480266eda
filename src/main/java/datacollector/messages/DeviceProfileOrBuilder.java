/*
 * Declares read access to a protobuf-lite device profile message covering display, audio, Wi-Fi,
 * battery, Bluetooth, watch, locale, carrier, storage, sensor and installed-app data, plus header
 * fields. Each singular field has a getter and a has-method that reports whether it is present.
 * String fields also have a Bytes variant. The sensor and installed-app fields are repeated, so
 * they are read as a whole list, by index or by count, and have no has-method.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Common;
import com.obleno.datacollector.internal.proto.messages.Profile;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface DeviceProfileOrBuilder extends MessageLiteOrBuilder {
    Common.Output getOutput();
    boolean hasOutput();

    Common.Bluetooth getBluetooth();
    boolean hasBluetooth();

    /**
     * Uses Profile.WatchData, a different type from the Polling.WatchData returned by the polling
     * accessors.
     */
    Profile.WatchData getWatchData();
    boolean hasWatchData();

    double getBrightness();
    boolean hasBrightness();

    int getMicStatus();
    boolean hasMicStatus();

    Common.Wifi getWifi();
    boolean hasWifi();

    Common.Battery getBattery();
    boolean hasBattery();

    String getBundleId();
    ByteString getBundleIdBytes();
    boolean hasBundleId();

    String getBundleVersion();
    ByteString getBundleVersionBytes();
    boolean hasBundleVersion();

    String getOsVersion();
    ByteString getOsVersionBytes();
    boolean hasOsVersion();

    String getDevice();
    ByteString getDeviceBytes();
    boolean hasDevice();

    String getProduct();
    ByteString getProductBytes();
    boolean hasProduct();

    String getBrand();
    ByteString getBrandBytes();
    boolean hasBrand();

    String getBoard();
    ByteString getBoardBytes();
    boolean hasBoard();

    String getManufacturer();
    ByteString getManufacturerBytes();
    boolean hasManufacturer();

    String getModel();
    ByteString getModelBytes();
    boolean hasModel();

    String getDeviceName();
    ByteString getDeviceNameBytes();
    boolean hasDeviceName();

    Profile.Locale getLocale();
    boolean hasLocale();

    Profile.Carrier getCarrier();
    boolean hasCarrier();

    Profile.Storage getStorageInfo();
    boolean hasStorageInfo();

    List<Profile.Sensor> getSensorsList();
    /**
     * Valid indexes run from 0 to getSensorsCount() minus one; when the list is empty the count is
     * zero.
     */
    Profile.Sensor getSensors(int index);
    int getSensorsCount();

    List<Profile.InstalledApp> getInstalledAppsList();
    Profile.InstalledApp getInstalledApps(int index);
    int getInstalledAppsCount();

    /**
     * Header fields are present here but not in the full profile accessors.
     */
    Common.HeaderFields getHeaderFields();
    boolean hasHeaderFields();

    @Override
    MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
