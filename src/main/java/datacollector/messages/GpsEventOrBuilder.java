/*
 * Read-only protobuf view of a GPS event that pairs a Common.HeaderFields message with a
 * Tracking.Gps message.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Common;
import com.obleno.datacollector.internal.proto.messages.Tracking;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface GpsEventOrBuilder extends MessageLiteOrBuilder {
    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    /**
     * An unset submessage reads as the type's default instance rather than null; use hasGps to
     * detect absence.
     */
    Tracking.Gps getGps();

    Common.HeaderFields getHeaderFields();

    boolean hasGps();

    boolean hasHeaderFields();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
