/*
 * Declares read access to a protobuf-lite locale message with string fields for locale, language,
 * country, GMT and currency, plus an int DST offset.
 */
package datacollector.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface LocaleOrBuilder extends MessageLiteOrBuilder {
    String getLocale();
    ByteString getLocaleBytes();
    boolean hasLocale();

    String getLang();
    ByteString getLangBytes();
    boolean hasLang();

    String getCountry();
    ByteString getCountryBytes();
    boolean hasCountry();

    /**
     * This is the only non-string field, so it has no Bytes form; hasDstOffset tells an unset
     * offset apart from zero.
     */
    int getDstOffset();
    boolean hasDstOffset();

    String getGmt();
    ByteString getGmtBytes();
    boolean hasGmt();

    String getCurrency();
    ByteString getCurrencyBytes();
    boolean hasCurrency();

    @Override
    MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
