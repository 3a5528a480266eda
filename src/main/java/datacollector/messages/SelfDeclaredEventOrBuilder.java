/*
 * Read-only protobuf view of an event carrying a Common.HeaderFields submessage and a
 * self-declared string, also readable as UTF-8 bytes.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Common;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface SelfDeclaredEventOrBuilder extends MessageLiteOrBuilder {
    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    Common.HeaderFields getHeaderFields();

    /**
     * Returns an empty string when unset; hasSelfDeclared tells that from an empty value that was
     * explicitly set.
     */
    String getSelfDeclared();

    ByteString getSelfDeclaredBytes();

    boolean hasHeaderFields();

    boolean hasSelfDeclared();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
