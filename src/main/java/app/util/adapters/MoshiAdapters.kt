package app.util.adapters

import kotlin.jvm.internal.Intrinsics
import com.squareup.moshi.JsonAdapter as h_2
import com.squareup.moshi.Moshi as w_2

object MoshiAdapters {

    @JvmStatic
    fun adapterFor(moshi: w_2, clazz: Class<*>, default: String, example: String): h_2<*> {
        // An empty set is passed as the second argument.
        val adapter: h_2<*> = moshi.adapter<Any>(clazz, emptySet<Annotation>(), default)
        // Throws NullPointerException naming the example string if no adapter was returned.
        Intrinsics.checkNotNullExpressionValue(adapter, example)
        return adapter
    }
}
