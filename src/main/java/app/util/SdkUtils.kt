package app.util

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.webkit.MimeTypeMap
import http.HttpStatusException
import logging.LogLevel
import logging.Logger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.PrintWriter
import java.io.Serializable
import java.io.StringWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Utility methods
 */
object SdkUtils {

    /** SDK version
     * @suppress
     * */
    const val SDKVersion = "7.9.2"

    /**
     * @suppress Forces CYLALIX testing. \
     * Whether it is enabled/disabled is not persistent
     * */
    var enableCylalixTesting: Boolean = false

    /**
     * HTTP Methods supported
     */
    enum class HttpMethod(val rawValue: String) {
        GET("GET"),
        POST("POST")
    }

    /**
     * The close is guarded, so a failure such as asking for the output stream of a GET connection
     * still lets disconnect run. disconnect closes the input stream: asking a connection for it
     * again once its body was read (or its request failed) sends the request once more.
     */
    private fun closeConnection(connection: HttpURLConnection) {
        try {
            connection.outputStream?.close()
        } catch (e: Exception) {
        }
        connection.disconnect()
    }

    /**
     * Makes an HTTP API call - blocking call, so invoke only on a background thread.
     * @param urlString URL string of the request
     * @param httpMethod HTTP method (GET, POST..)
     * @param headers Map of request headers ( the key is the header field name and the value is the header value)
     * @param body Body of the request
     * @param timeout Timeout in milliseconds
     * @return Response of the API call. Will be null if the connection is not an HTTP connection.
     */
    fun apiCall(
        urlString: String,
        httpMethod: HttpMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
        timeout: Int?,
    ): ApiResponse? {
        var connection: HttpURLConnection? = null
        try {
            val url = URL(urlString)
            connection = url.openConnection() as? HttpURLConnection
            connection?.let {
                if (headers != null) {
                    for ((key, value) in headers) {
                        it.setRequestProperty(key, value)
                    }
                }
                if (timeout != null) {
                    it.readTimeout = timeout
                    it.connectTimeout = timeout
                }
                it.requestMethod = httpMethod.rawValue
                it.doInput = true
                if (body != null) {
                    it.doOutput = true
                    // A fixed length lets the body stream out without being buffered whole. The
                    // byte count written must equal body.size.
                    it.setFixedLengthStreamingMode(body.size)
                    it.outputStream?.write(body)
                }
                it.connect()

                // Any non-2xx status is thrown instead of returned. Callers must catch
                // HttpStatusException to see the code.
                if (it.responseCode !in 200..299) throw HttpStatusException(
                    "HTTP error code is ${it.responseCode}",
                    it.responseCode
                )

                var responseBody: String? = null
                val inputStream: InputStream? = it.inputStream
                if (inputStream != null) {
                    // The body is always decoded as UTF-8, whatever charset the response declares.
                    val reader = InputStreamReader(inputStream, "UTF-8")
                    val bufferSize = 1024
                    val buffer = CharArray(bufferSize)
                    val out = StringBuffer()
                    var numRead: Int
                    while (reader.read(buffer).also { numRead = it } != -1) {
                        out.append(buffer, 0, numRead)
                    }
                    responseBody = out.toString()
                }

                return ApiResponse(it.url.toString(), responseBody, it.headerFields)


            }
        } finally {
            // Through closeConnection: a try inside this finally, copied before the return above,
            // lost its catch under Kotlin 2.2, so a POST's output-stream close threw.
            connection?.let { closeConnection(it) }
        }
        // This is reached only when openConnection did not return an HttpURLConnection. Exceptions
        // from URL parsing or I/O propagate to the caller.
        return null
    }

    /**
     * Returns deep copy of the class T if it is serializable. \
     * The `obj` is cloned via [ByteArrayOutputStream]. Hence 2x memory could be used. \
     * `obj` should be serializable and it is the responsibility of the caller to ensure that. For e.g: use [Serializable] keyword on the object class
     *
     * @param obj Object to by deep copied
     *
     * @return Clone of the `obj`, or `null` if `obj` is `null`
     */
    fun <T : Serializable> deepCopy(obj: T?): T? {
        // Both writing and reading throw if the object graph contains a non-serializable member.
        // The copy briefly holds the serialized bytes alongside both objects.
        if (obj == null) return null
        return ByteArrayOutputStream().use { outBuffer ->
            ObjectOutputStream(outBuffer).use { out ->
                out.writeObject(obj)
            }

            ByteArrayInputStream(outBuffer.toByteArray()).use { inBuffer ->
                ObjectInputStream(inBuffer).use { input ->
                    input.readObject() as? T
                }
            }
        }
    }

    fun disableCylalixForceTesting() {
        enableCylalixTesting = false
        Logger.log(LogLevel.DEBUG, tag = "Utils", message = "Cylalix testing is disabled ")

    }

    fun enableCylalixForceTesting() {
        enableCylalixTesting = true
        Logger.log(LogLevel.DEBUG, tag = "Utils", message = "Cylalix testing is enabled ")
    }

    fun getAndroidSdkVersion(): Int {
        return Build.VERSION.SDK_INT
    }

    fun getAppTitle(context: Context): String {
        return context.packageManager.getApplicationLabel(context.applicationInfo).toString()
    }

    fun getAppVersion(context: Context): String? {
        return try {
            // API 33 needs the PackageInfoFlags overload. From P on, longVersionCode includes
            // versionCodeMajor. Before that, only the int versionCode exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.PackageInfoFlags.of(0)
                ).longVersionCode.toString()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(
                    context.packageName, 0
                ).longVersionCode.toString()
            } else {
                context.packageManager.getPackageInfo(
                    context.packageName, 0
                ).versionCode.toString()
            }
        } catch (e: Exception) {
            // A missing package or any PackageManager failure gives null rather than throwing.
            null
        }
    }

    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    fun getDefaultUserAgent(): String {
        return try {
            // A SecurityException or an unset or empty property all fall back to "AdSDK".
            System.getProperty("http.agent") ?: "AdSDK"
        } catch (e: java.lang.Exception) {
            "AdSDK"
        }.let {
            return if (it.isNotEmpty()) {
                it
            } else {
                "AdSDK"
            }
        }
    }

    fun getMimeType(context: Context, uri: Uri): String? {
        var mimeType: String? = null
        // content URIs ask the resolver. Everything else is looked up by the file extension in the
        // URI string.
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            mimeType = context.contentResolver.getType(uri)
        } else {
            // This gives an empty extension when none is found, and the lookup then returns null.
            val fileExtension: String = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileExtension.lowercase(
                    Locale.ROOT
                )
            )
        }
        return mimeType
    }

    fun getPackageName(context: Context): String? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
            }.packageName
        } catch (e: Exception) {
            null
        }
    }

    fun getPackageVersionCode(context: Context): Int? {
        return try {
            val info: PackageInfo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                info = context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                info = context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                // toInt keeps only the low 32 bits, dropping versionCodeMajor. Major 1 with code 5
                // gives longVersionCode 4294967301, and this returns 5.
                info.longVersionCode.toInt()
            else
                info.versionCode
        } catch (e: Exception) {
            null
        }
    }

    fun getPackageVersionName(context: Context): String? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
            }.versionName

        } catch (e: Exception) {
            null
        }
    }

    fun getUptimeMillis(): Long {
        return SystemClock.uptimeMillis()
    }

    /**
     * Returns `true` if there is a foreground service running.
     */
    fun hasAForegroundService(context: Context): Boolean {
        // Int.MAX_VALUE places no limit on the list. A missing ActivityManager or a null list
        // counts as false.
        return (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getRunningServices(
            Int.MAX_VALUE
        )?.filter { it.foreground }?.size?.let { it != 0 } == true
    }

    /**
     * There should be at least one foreground service running. And, at least one of the running foreground service should have SERVICE_TYPE_MICROPHONE type
     * @return `true` if there is at least one foreground service running of SERVICE_TYPE_MICROPHONE.
     * `false` if there are no foreground services or foreground service of SERVICE_TYPE_MICROPHONE
     * `null` if android OS not supported (<=28)
     */
    fun hasAForegroundServiceOfTypeMicrophone(context: Context): Boolean? {
        // foregroundServiceType exists only from Q (API 29), so older releases return null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getRunningServices(Int.MAX_VALUE)
                ?.filter { it.foreground }
                ?.find {
                    try {
                        // A service that cannot be resolved counts as not being of microphone
                        // type, and the search moves on.
                        val serviceInfo = context.packageManager.getServiceInfo(it.service, 0)
                        (serviceInfo.foregroundServiceType and ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE) != 0
                    } catch (e: Exception) {
                        false
                    }
                } != null
        } else {
            null
        }

    }

    fun isLocalResource(uri: Uri): Boolean {
        // A URI without a scheme is never treated as local.
        return uri.scheme?.let {
            it == ContentResolver.SCHEME_CONTENT || it == ContentResolver.SCHEME_ANDROID_RESOURCE || it == "asset" || it == "rawresource"
        } == true
    }

    /** Returns `true` (TapTapCapable = true) if Accelerometer (TYPE_ACCELEROMETER) is available to detect samples at 180 Hz or more
     * Else, returns `false`
     * */
    fun isTapTapCapable(context: Context): Boolean {

        ((context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.getDefaultSensor(
            Sensor.TYPE_ACCELEROMETER
        ))?.let {
            // minDelay is in microseconds, and 0 means the sensor reports only on change, so no
            // rate can be derived. With minDelay 5000 the rate is 1000000 / 5000 = 200 Hz, which
            // passes. With 5556 the integer division gives 179, which fails.
            return if (it.minDelay == 0) {
                false
            } else 1000000 / it.minDelay >= 180
        }

        return false
    }

    /**
     * A null exception gives an empty string. The text is read inside the inner block, before
     * either writer is closed.
     */
    fun printStackTraceInString(e: Exception?): String {
        return StringWriter().use { stringWriter ->
            PrintWriter(stringWriter).use { printWriter ->
                e?.printStackTrace(printWriter)
                stringWriter.toString()
            }
        }
    }

    fun random8Digits(): Int {
        // Math.random() is in [0, 1), so this yields 10000000..99999999 and the result always has
        // exactly eight digits.
        return (Math.random() * 9e7).toInt() + 10000000
    }

    fun synchronousApiCall(
        urlString: String,
        httpMethod: HttpMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
        timeout: Int?,
    ): kotlin.Pair<String?, Map<String?, List<String?>>>? {
        var connection: HttpURLConnection? = null

        try {
            val url = URL(urlString)
            connection = url.openConnection() as? HttpURLConnection

            connection?.let {
                if (headers != null) {
                    for ((key, value) in headers) {
                        it.setRequestProperty(key, value)
                    }
                }
                if (timeout != null) {
                    it.readTimeout = timeout
                    it.connectTimeout = timeout
                }
                it.requestMethod = httpMethod.rawValue
                // This method mirrors apiCall, but it returns the body and header map as a pair
                // instead of an ApiResponse.
                it.doInput = true

                if (body != null) {
                    it.doOutput = true
                    it.setFixedLengthStreamingMode(body.size)
                    it.outputStream?.write(body)
                }

                it.connect()

                if (it.responseCode !in 200..299) throw HttpStatusException("HTTP error code is ${it.responseCode}", it.responseCode)

                var responseBody: String? = null
                val inputStream: InputStream? = it.inputStream
                if (inputStream != null) {
                    val reader = InputStreamReader(inputStream, "UTF-8")
                    val bufferSize = 1024
                    val buffer = CharArray(bufferSize)
                    val out = java.lang.StringBuffer()
                    var numRead: Int
                    while (reader.read(buffer)
                            .also { numRead = it } != -1
                    ) {
                        out.append(buffer, 0, numRead)
                    }
                    responseBody = out.toString()
                }

                return Pair(responseBody, it.headerFields)
            }
        } finally {
            connection?.let { closeConnection(it) }
        }

        return null
    }

    /**
     *  Returns final response code after following redirects
     * */
    fun synchronousApiCallWithStatus(
        urlString: String,
        httpMethod: HttpMethod,
        headers: Map<String, Any>?,
        body: ByteArray?,
        timeout: Int?,
        redirectCount: Int,
    ): Int {
        var connection: HttpURLConnection? = null
        // This stays 400 when an exception is thrown before the loop finishes. The exception is
        // swallowed, so callers only ever get a status code.
        var responseCode = HttpURLConnection.HTTP_BAD_REQUEST

        try {
            var urlToConnect = URL(urlString)
            var lastResponseCode = 0
            var done = false
            var attempt = 0
            // Each attempt counts, whether it was a redirect or an unexpected status
            while (attempt < redirectCount && !done) {
                connection = urlToConnect.openConnection() as? HttpURLConnection

                connection?.let {
                    if (headers != null) {
                        for ((key, value) in headers) {
                            it.setRequestProperty(key, value.toString())
                        }
                    }
                    if (timeout != null) {
                        it.readTimeout = timeout
                        it.connectTimeout = timeout
                    }
                    it.requestMethod = httpMethod.rawValue

                    it.doInput = true

                    if (body != null) {
                        it.doOutput = true
                        it.setFixedLengthStreamingMode(body.size)
                        it.outputStream?.write(body)
                    }

                    it.connect()

                    lastResponseCode = it.responseCode
                    when {
                        // Any 2xx ends the loop successfully.
                        lastResponseCode in 200..299 -> done = true
                        lastResponseCode in 300..399 -> {
                            // The next attempt opens a new connection to the response's Location.
                            urlToConnect = URL(it.url, it.getHeaderField("Location"))
                            this.closeConnection(it)
                        }

                        // The remaining codes below 400 are logged and retried. They still use up
                        // an attempt.
                        lastResponseCode < 400 -> {
                            Logger.log(
                                LogLevel.DEBUG,
                                tag = "Utils",
                                message = "Unknown status:?  : $lastResponseCode"
                            )
                            this.closeConnection(it)
                        }

                        else -> done = true
                    }
                }
                attempt++
            }

            // If the attempts run out without a final status, the result is 500.
            responseCode = if (done) lastResponseCode else HttpURLConnection.HTTP_INTERNAL_ERROR
        } catch (e: Exception) {

        } finally {
            connection?.let {
                closeConnection(it)
            }
        }

        return responseCode
    }

    fun urlQueryStringFor(queryParams: Map<String, String>): String {
        var urlQueryString = ""

        queryParams.forEach {
            urlQueryString += "&${it.key}=${it.value}"
        }
        // Keys and values are inserted verbatim, in map iteration order. For example, {a=1, b=2}
        // builds "&a=1&b=2", which becomes "?a=1&b=2". An empty map returns "".
        return if (urlQueryString.length > 1) "?${urlQueryString.subSequence(1..urlQueryString.lastIndex)}" else urlQueryString
    }


}
