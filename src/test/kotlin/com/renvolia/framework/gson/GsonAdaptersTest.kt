/*
 * Checks the Gson Uri adapter and the post-processing adapter. A Uri reads from either a bare
 * string or an object wrapping it under "value", and is written back as a plain string. A field
 * that is not serialized is filled in by gsonPostProcess only after a read.
 */
package com.renvolia.framework.gson

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GsonAdaptersTest {
    class Link(val uri: Uri? = null, val next: String? = null)
    class Named(val first: String = "", val last: String = "") : GsonPostProcessable {
        @Transient var full: String? = null
        override fun gsonPostProcess() { full = "$first $last" }
    }

    @Test
    fun urisReadBareOrWrappedAndWriteAsString() {
        // A hierarchy adapter is registered because Uri.parse returns a subclass of Uri, which an
        // adapter for the exact type would not match.
        val gson = GsonBuilder().registerTypeHierarchyAdapter(Uri::class.java, UriTypeHierarchyAdapter()).create()
        assertEquals("a://b", gson.fromJson("""{"uri":"a://b","next":"n"}""", Link::class.java).uri.toString())
        // The field "next" comes after the wrapped object, so reading "n" proves that the adapter
        // consumed the whole inner object.
        val wrapped = gson.fromJson("""{"uri":{"value":"c://d"},"next":"n"}""", Link::class.java)
        assertEquals("c://d" to "n", wrapped.uri.toString() to wrapped.next)
        // The null "next" is left out because Gson skips null fields unless told otherwise.
        assertEquals("""{"uri":"a://b"}""", gson.toJson(Link(Uri.parse("a://b"))))
    }

    @Test
    fun aUriLastInItsObjectReadsBack() {
        val gson = GsonBuilder().registerTypeHierarchyAdapter(Uri::class.java, UriTypeHierarchyAdapter()).create()
        // Here the Uri is the last member, so the reader meets the end of the object right after
        // the value.
        assertEquals("a://b", gson.fromJson(gson.toJson(Link(Uri.parse("a://b"))), Link::class.java).uri.toString())
    }

    @Test
    fun postProcessesAfterRead() {
        @Suppress("UNCHECKED_CAST")
        val adapter = PostProcessingTypeAdapter(Gson().getAdapter(Named::class.java) as com.google.gson.TypeAdapter<Any?>)
        assertEquals("Ada Lovelace", (adapter.fromJson("""{"first":"Ada","last":"Lovelace"}""") as Named).full)
    }
}
