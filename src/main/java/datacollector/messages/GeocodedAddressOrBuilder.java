/*
 * Read-only protobuf view, shared by message and builder, of a geocoded address. It holds country
 * and country code, administrative and sub-administrative area, locality and sub-locality,
 * thoroughfare and sub-thoroughfare, postal code, name, ocean and inland water. It also holds two
 * repeated string lists: areas of interest and formatted address lines. Each single string field
 * has a has method and a Bytes twin. The repeated lists have no has method.
 */
package datacollector.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface GeocodedAddressOrBuilder extends MessageLiteOrBuilder {
    String getAdministrativeArea();

    ByteString getAdministrativeAreaBytes();

    /**
     * The index runs from 0 to getAreasOfInterestCount() - 1. The Bytes form at the same index
     * gives that entry as UTF-8.
     */
    String getAreasOfInterest(int index);

    ByteString getAreasOfInterestBytes(int index);

    int getAreasOfInterestCount();

    List<String> getAreasOfInterestList();

    String getCountry();

    ByteString getCountryBytes();

    String getCountryCode();

    ByteString getCountryCodeBytes();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    /**
     * Follows the same indexing rules as areas of interest, bounded by
     * getFormattedAddressLinesCount().
     */
    String getFormattedAddressLines(int index);

    ByteString getFormattedAddressLinesBytes(int index);

    int getFormattedAddressLinesCount();

    List<String> getFormattedAddressLinesList();

    String getInlandWater();

    ByteString getInlandWaterBytes();

    String getLocality();

    ByteString getLocalityBytes();

    String getName();

    ByteString getNameBytes();

    String getOcean();

    ByteString getOceanBytes();

    String getPostalCode();

    ByteString getPostalCodeBytes();

    String getSubAdministrativeArea();

    ByteString getSubAdministrativeAreaBytes();

    String getSubLocality();

    ByteString getSubLocalityBytes();

    String getSubThoroughfare();

    ByteString getSubThoroughfareBytes();

    String getThoroughfare();

    ByteString getThoroughfareBytes();

    boolean hasAdministrativeArea();

    boolean hasCountry();

    boolean hasCountryCode();

    boolean hasInlandWater();

    boolean hasLocality();

    boolean hasName();

    boolean hasOcean();

    boolean hasPostalCode();

    boolean hasSubAdministrativeArea();

    boolean hasSubLocality();

    boolean hasSubThoroughfare();

    boolean hasThoroughfare();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
