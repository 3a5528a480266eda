/*
 * Read-only protobuf view, shared by message and builder, of an activity transition: activities,
 * transition type, confidence and epoch. A has method tells a set field from one that only returns
 * its default.
 */
package datacollector.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface ActivityTransitionOrBuilder extends MessageLiteOrBuilder {
    String getActivities();

    ByteString getActivitiesBytes();

    int getConfidence();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    MessageLite getDefaultInstanceForType();

    long getEpoch();

    String getTransitionType();

    ByteString getTransitionTypeBytes();

    boolean hasActivities();

    boolean hasConfidence();

    boolean hasEpoch();

    boolean hasTransitionType();

    @Override // com.google.protobuf.MessageLiteOrBuilder
    boolean isInitialized();
}
