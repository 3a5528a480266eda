/*
 * Read-only protobuf view of routing state with two Polling.CurrentRoute submessages, the current
 * route and an available route. Unset ones read as default instances, so use the has methods.
 */
package datacollector.messages;

import com.obleno.datacollector.internal.proto.messages.Polling;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface RoutingStateOrBuilder extends MessageLiteOrBuilder {
    Polling.CurrentRoute getAvailableRoute();

    Polling.CurrentRoute getCurrentRoute();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    boolean hasAvailableRoute();

    boolean hasCurrentRoute();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
