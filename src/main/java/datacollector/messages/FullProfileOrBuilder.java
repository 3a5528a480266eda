/*
 * Declares read access to a protobuf-lite profile message with the same device, display, network,
 * locale, carrier, storage, sensor and installed-app fields as the device profile accessors, but
 * without watch data or header fields. It adds installation, listener and player IDs, a timestamp,
 * an ad-tracking flag, a client version and a schema version. Each singular field has a
 * has-method, each string field a Bytes form, and each of the two repeated fields a list, an
 * indexed getter and a count.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Common;
import com.obleno.datacollector.internal.proto.messages.Profile;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface FullProfileOrBuilder extends MessageLiteOrBuilder {
    Common.Output getOutput();
    boolean hasOutput();

    Common.Bluetooth getBluetooth();
    boolean hasBluetooth();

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

    /**
     * Installation ID is listed among the device strings, while the listener and player IDs come
     * after the version fields.
     */
    String getInstallationID();
    ByteString getInstallationIDBytes();
    boolean hasInstallationID();

    Profile.Locale getLocale();
    boolean hasLocale();

    Profile.Carrier getCarrier();
    boolean hasCarrier();

    Profile.Storage getStorageInfo();
    boolean hasStorageInfo();

    List<Profile.Sensor> getSensorsList();
    Profile.Sensor getSensors(int index);
    int getSensorsCount();

    List<Profile.InstalledApp> getInstalledAppsList();
    /**
     * The index runs from 0 to getInstalledAppsCount() minus one.
     */
    Profile.InstalledApp getInstalledApps(int index);
    int getInstalledAppsCount();

    /**
     * The timestamp is a 64-bit long, and this interface does not fix its unit.
     */
    long getTimestamp();
    boolean hasTimestamp();

    boolean getLimitAdTracking();
    boolean hasLimitAdTracking();

    String getClientVersion();
    ByteString getClientVersionBytes();
    boolean hasClientVersion();

    /**
     * The schema version is an int, kept separate from the string client version.
     */
    int getSchemaVersion();
    boolean hasSchemaVersion();

    String getListenerID();
    ByteString getListenerIDBytes();
    boolean hasListenerID();

    String getPlayerID();
    ByteString getPlayerIDBytes();
    boolean hasPlayerID();

    @Override
    MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
