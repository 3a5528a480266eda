/*
 * Reads a protobuf-lite message with four long fields giving total and available storage, both
 * internal and external.
 */
package datacollector.messages;

import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface StorageOrBuilder extends MessageLiteOrBuilder {
    /**
     * There are no string fields, so there are no Bytes forms; each long has its own presence
     * check.
     */
    long getTotalInternalStorage();
    boolean hasTotalInternalStorage();

    long getAvailableInternalStorage();
    boolean hasAvailableInternalStorage();

    long getTotalExternalStorage();
    boolean hasTotalExternalStorage();

    long getAvailableExternalStorage();
    boolean hasAvailableExternalStorage();

    @Override
    MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
