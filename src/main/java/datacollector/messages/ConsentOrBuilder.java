/*
 * Read-only protobuf view of privacy consent values: CCPA, GDPR and GPP as strings, and GPC as a
 * boolean.
 */
package datacollector.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface ConsentOrBuilder extends MessageLiteOrBuilder {
    String getCCPAConsentValue();

    ByteString getCCPAConsentValueBytes();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    String getGDPRConsentValue();

    ByteString getGDPRConsentValueBytes();

    /**
     * This is the only boolean consent field. It reads false when unset, so hasGPCConsentValue
     * separates unset from an explicit false.
     */
    boolean getGPCConsentValue();

    String getGPPConsentValue();

    ByteString getGPPConsentValueBytes();

    boolean hasCCPAConsentValue();

    boolean hasGDPRConsentValue();

    boolean hasGPCConsentValue();

    boolean hasGPPConsentValue();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
