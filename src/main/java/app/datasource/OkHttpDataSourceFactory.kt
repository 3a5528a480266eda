/*
 * Builds OkHttp-backed HTTP data sources for ExoPlayer that share one call factory, user agent and
 * cache control. The base factory calls createDataSourceInternal with its default request
 * properties. Each new source then receives the fixed headers and, if one was given, the transfer
 * listener. The secondary constructors fill the parameters they omit with null.
 */
package app.datasource

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import okhttp3.CacheControl
import okhttp3.Call

class OkHttpDataSourceFactory(
    private val callFactory: Call.Factory,
    private val userAgent: String?,
    private val listener: TransferListener?,
    private val cacheControl: CacheControl?,
    private val headers: Map<String, String>?,
) : HttpDataSource.BaseFactory() {

    constructor(callFactory: Call.Factory,
                userAgent: String?,
                headers: Map<String, String>?)
            : this(callFactory, userAgent, null, null, headers)

    /**
     * A bare null as the third of four arguments matches both this constructor and the next one,
     * so the caller must give it a type, as in null as CacheControl?.
     */
    constructor(callFactory: Call.Factory,
                userAgent: String?,
                cacheControl: CacheControl?,
                headers: Map<String, String>?)
            : this(callFactory, userAgent, null, cacheControl, headers)

    constructor(callFactory: Call.Factory,
                userAgent: String?,
                listener: TransferListener?,
                headers: Map<String, String>?)
            : this(callFactory, userAgent, listener, null, headers)

    override fun createDataSourceInternal(defaultRequestProperties: HttpDataSource.RequestProperties): OkHttpDataSource {
        return OkHttpDataSource(callFactory, userAgent, cacheControl, defaultRequestProperties).apply {
            // The headers are set on the built instance, after the defaults were passed to its
            // constructor.
            applyHeaders(this, headers)
            listener?.let { addTransferListener(it) }
        }
    }

    /**
     * Only HttpDataSource sources take the headers; a null dataSource or any other type is left unchanged.
     */
    protected fun applyHeaders(dataSource: DataSource?, headers: Map<String, String>?) {
        // Null headers leave the source as it was built.
        headers?.let {
            when(dataSource) {
                is HttpDataSource -> {
                    for ((key, value) in it) {
                        dataSource.setRequestProperty(key, value)
                    }
                }
            }
        }
    }

}
