/*
 * Lets Gson read back a value whose declared type is an interface. serialize wraps the value with
 * its runtime class name, and deserialize loads that class by name and has Gson read "data" as
 * that class.
 */
package com.renvolia.framework.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Reads and writes a value declared as an interface: the JSON keeps the implementing class's name
 * under "type" and the value under "data".
 */
class InterfaceAdapter<T : Any> : JsonSerializer<T>, JsonDeserializer<T> {

    override fun serialize(src: T, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            // getName gives the binary name, such as a.Outer$Inner, which is the form
            // Class.forName expects.
            addProperty("type", src.javaClass.name)
            add("data", context.serialize(src))
        }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): T {
        val jsonObject = json.asJsonObject
        // A JSON value that isn't an object throws from asJsonObject before this check is reached.
        val type = jsonObject.get("type")?.asString ?: throw JsonParseException("No type in $json")
        val valueClass = try {
            Class.forName(type)
        } catch (e: ClassNotFoundException) {
            throw JsonParseException(e)
        }
        return context.deserialize(jsonObject.get("data"), valueClass)
    }
}
