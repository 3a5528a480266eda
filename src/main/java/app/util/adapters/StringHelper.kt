package app.util.adapters

import kotlin.jvm.internal.Intrinsics

object StringHelper {

    // Builds a string from a single value in a buffer of the given capacity;
    // the expression name labels the null check on the result.
    @JvmStatic
    fun appendWithCapacity(capacity: Int, value: String?, expression: String): String {
        // A null value appends the four characters "null"; capacity only presizes the buffer and
        // never limits the length.
        val result = StringBuilder(capacity).append(value).toString()
        Intrinsics.checkNotNullExpressionValue(result, expression)
        return result
    }

}
