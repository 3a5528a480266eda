package app.datasource

import ad.f0_2
import ad.m_2
import ad.u0_2
import cb.a_2
import okhttp3.CacheControl
import okhttp3.Call

/**
 * The secondary constructors leave the omitted listener or cacheControl null.
 */
class OkHttpDataSourceFactory(
    private val callFactory: Call.Factory,
    private val userAgent: String?,
    private val listener: u0_2?,
    private val cacheControl: CacheControl?,
    private val headers: Map<String, String>?,
) : f0_2.a_2() {

    constructor(callFactory: Call.Factory,
                userAgent: String?,
                headers: Map<String, String>?)
            : this(callFactory, userAgent, null, null, headers)

    constructor(callFactory: Call.Factory,
                userAgent: String?,
                cacheControl: CacheControl?,
                headers: Map<String, String>?)
            : this(callFactory, userAgent, null, cacheControl, headers)

    constructor(callFactory: Call.Factory,
                userAgent: String?,
                listener: u0_2?,
                headers: Map<String, String>?)
            : this(callFactory, userAgent, listener, null, headers)

    /**
     * Each new source gets the fixed headers, then the listener; a null header map sets nothing.
     */
    override fun createDataSourceInternal(defaultRequestProperties: f0_2.g_2): a_2 {
        return a_2(callFactory, userAgent, cacheControl, defaultRequestProperties).apply {
            applyHeaders(this, headers)
            listener?.let { addTransferListener(it) }
        }
    }

    /**
     * Only f0_2 sources take the headers; a null dataSource or any other type is left unchanged.
     */
    protected fun applyHeaders(dataSource: m_2?, headers: Map<String, String>?) {
        headers?.let {
            when(dataSource) {
                is f0_2 -> {
                    for ((key, value) in it) {
                        dataSource.setRequestProperty(key, value)
                    }
                }
            }
        }
    }

}
