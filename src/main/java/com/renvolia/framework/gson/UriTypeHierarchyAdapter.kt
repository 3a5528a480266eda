package com.renvolia.framework.gson

import android.net.Uri
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class UriTypeHierarchyAdapter : TypeAdapter<Uri>() {

    override fun read(jsonReader: JsonReader?): Uri {

        // Accepts either a bare string or a string wrapped in an object; only the braces it opens
        // are consumed.
        val wrapped = jsonReader?.peek() == JsonToken.BEGIN_OBJECT
        if (wrapped && jsonReader != null) {
            jsonReader.beginObject()
            if (jsonReader.peek() == JsonToken.NAME) jsonReader.nextName()
        }

        // Any non-string token is left unread, and the Uri is parsed from an empty string instead
        // of being null.
        val uriString = if (jsonReader?.peek() == JsonToken.STRING) { jsonReader.nextString() } else { "" }

        if (wrapped && jsonReader?.peek() == JsonToken.END_OBJECT) {
            jsonReader.endObject()
        }

        return Uri.parse(uriString)

    }

    override fun write(out: JsonWriter?, uri: Uri?) {
        out?.value(uri?.toString())
    }

}
