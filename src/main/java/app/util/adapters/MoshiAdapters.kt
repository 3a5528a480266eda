package app.util.adapters

import kotlin.jvm.internal.Intrinsics
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

object MoshiAdapters {

    @JvmStatic
    fun adapterFor(moshi: Moshi, clazz: Class<*>, fieldName: String, expression: String): JsonAdapter<*> {
        // An empty set is passed as the second argument.
        val adapter: JsonAdapter<*> = moshi.adapter<Any>(clazz, emptySet<Annotation>(), fieldName)
        // Throws NullPointerException naming the expression string if no adapter was returned.
        Intrinsics.checkNotNullExpressionValue(adapter, expression)
        return adapter
    }
}
