package app.util.adapters

import kotlin.jvm.internal.Intrinsics
import xo.h_2
import xo.w_2

object MoshiAdapters {

    @JvmStatic
    fun adapterFor(moshi: w_2, clazz: Class<*>, default: String, example: String): h_2<*> {
        // An empty set is passed as the second argument.
        val adapter: h_2<*> = moshi.adapter(clazz, emptySet(), default)
        // Throws NullPointerException naming the example string if no adapter was returned.
        Intrinsics.checkNotNullExpressionValue(adapter, example)
        return adapter
    }
}
