/*
 * Reads a protobuf-lite message with three optional string fields: name, country and operator
 * code.
 */
package datacollector.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface CarrierOrBuilder extends MessageLiteOrBuilder {
    String getName();
    ByteString getNameBytes();
    boolean hasName();

    String getCountry();
    ByteString getCountryBytes();
    boolean hasCountry();

    String getOperatorCode();
    /**
     * Each string field also has a Bytes form and a has-method, so an unset field can be told
     * apart from an empty one.
     */
    ByteString getOperatorCodeBytes();
    boolean hasOperatorCode();

    @Override
    MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
