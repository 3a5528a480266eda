/*
 * Wraps another Gson adapter so that any deserialized object implementing GsonPostProcessable has
 * gsonPostProcess run before it is returned; writing delegates unchanged.
 */
package com.renvolia.framework.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class PostProcessingTypeAdapter(private val adapter: TypeAdapter<Any?>) : TypeAdapter<Any?>() {

    override fun read(reader: JsonReader): Any? {

        val output = adapter.read(reader)

        // Null results and other types are returned untouched.
        if (output is GsonPostProcessable) {
            output.gsonPostProcess()
        }

        return output

    }

    override fun write(out: JsonWriter, value: Any?) {
        adapter.write(out, value)
    }

}
