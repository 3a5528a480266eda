/*
 * Read-only protobuf view of a privacy info record. It holds a Common.PrivacyRegulations
 * submessage plus the session identity fields seen in the session views: client version,
 * installation, listener and player IDs, schema version, timestamp and a limit-ad-tracking flag.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Common;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface PrivacyInfoOrBuilder extends MessageLiteOrBuilder {
    String getClientVersion();

    ByteString getClientVersionBytes();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    String getInstallationID();

    ByteString getInstallationIDBytes();

    boolean getLimitAdTracking();

    String getListenerID();

    ByteString getListenerIDBytes();

    String getPlayerID();

    ByteString getPlayerIDBytes();

    /**
     * An unset submessage reads as its default instance rather than null; hasPrivacyRegulations
     * reports whether it was set.
     */
    Common.PrivacyRegulations getPrivacyRegulations();

    int getSchemaVersion();

    long getTimestamp();

    boolean hasClientVersion();

    boolean hasInstallationID();

    boolean hasLimitAdTracking();

    boolean hasListenerID();

    boolean hasPlayerID();

    boolean hasPrivacyRegulations();

    boolean hasSchemaVersion();

    boolean hasTimestamp();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
