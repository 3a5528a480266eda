// Stand-in for ExoPlayer's extension-okhttp OkHttpDataSource (2.19.1 is not served): an
// HttpDataSource that loads through an OkHttp Call.Factory.
package com.google.android.exoplayer2.ext.okhttp

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException
import com.google.android.exoplayer2.upstream.HttpUtil
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.io.InputStream

class OkHttpDataSource(
    private val callFactory: Call.Factory,
    private val userAgent: String?,
    private val cacheControl: CacheControl?,
    private val defaultRequestProperties: HttpDataSource.RequestProperties?
) : BaseDataSource(true), HttpDataSource {

    private val requestProperties = HttpDataSource.RequestProperties()
    private var dataSpec: DataSpec? = null
    private var response: Response? = null
    private var stream: InputStream? = null
    private var bytesLeft = C.LENGTH_UNSET.toLong()

    override fun open(dataSpec: DataSpec): Long {
        this.dataSpec = dataSpec
        transferInitializing(dataSpec)
        val builder = Request.Builder().url(dataSpec.uri.toString())
        val headers = HashMap<String, String>()
        defaultRequestProperties?.let { headers.putAll(it.snapshot) }
        headers.putAll(requestProperties.snapshot)
        headers.putAll(dataSpec.httpRequestHeaders)
        headers.forEach { (k, v) -> builder.header(k, v) }
        HttpUtil.buildRangeRequestHeader(dataSpec.position, dataSpec.length)?.let { builder.header("Range", it) }
        userAgent?.let { builder.header("User-Agent", it) }
        cacheControl?.let { builder.cacheControl(it) }
        if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) builder.header("Accept-Encoding", "identity")
        val body = dataSpec.httpBody?.toRequestBody()
            ?: if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) ByteArray(0).toRequestBody() else null
        builder.method(dataSpec.httpMethodString, body)
        val resp = try {
            callFactory.newCall(builder.build()).execute()
        } catch (e: IOException) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN)
        }
        // Every unsuccessful code throws here, 416 included; the library's source instead opens a
        // 416 as an empty body when the Content-Range total equals the requested position.
        if (!resp.isSuccessful) {
            val bytes = resp.body?.bytes() ?: ByteArray(0)
            resp.close()
            throw HttpDataSource.InvalidResponseCodeException(resp.code, resp.message, null, resp.headers.toMultimap(), dataSpec, bytes)
        }
        response = resp
        val input = resp.body!!.byteStream()
        stream = input
        // A 200 answer to a range request carries the whole body: skip to the position asked for.
        val skip = if (resp.code == 200) dataSpec.position else 0L
        // One skip() call may pass fewer bytes than asked before the body ends, and then this
        // throws; the library's source keeps reading in a loop until it reaches the position.
        if (skip > 0 && input.skip(skip) < skip) throw HttpDataSourceException(dataSpec, HttpDataSourceException.TYPE_OPEN)
        val contentLength = resp.body!!.contentLength()
        bytesLeft = if (dataSpec.length != C.LENGTH_UNSET.toLong()) dataSpec.length
        else if (contentLength != -1L) contentLength - skip else C.LENGTH_UNSET.toLong()
        transferStarted(dataSpec)
        return bytesLeft
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (bytesLeft == 0L) return C.RESULT_END_OF_INPUT
        val toRead = if (bytesLeft == C.LENGTH_UNSET.toLong()) length else minOf(bytesLeft, length.toLong()).toInt()
        val read = try {
            stream!!.read(buffer, offset, toRead)
        } catch (e: IOException) {
            throw HttpDataSourceException.createForIOException(e, dataSpec!!, HttpDataSourceException.TYPE_READ)
        }
        if (read == -1) return C.RESULT_END_OF_INPUT
        if (bytesLeft != C.LENGTH_UNSET.toLong()) bytesLeft -= read
        bytesTransferred(read)
        return read
    }

    override fun close() {
        if (response != null) {
            response?.close()
            response = null
            stream = null
            transferEnded()
        }
    }

    override fun getUri(): Uri? = response?.let { Uri.parse(it.request.url.toString()) }

    override fun getResponseHeaders(): Map<String, List<String>> = response?.headers?.toMultimap() ?: emptyMap()

    override fun getResponseCode(): Int = response?.code ?: -1

    override fun setRequestProperty(name: String, value: String) = requestProperties.set(name, value)

    override fun clearRequestProperty(name: String) = requestProperties.remove(name)

    override fun clearAllRequestProperties() = requestProperties.clear()
}
