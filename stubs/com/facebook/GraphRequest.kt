// Stand-in for the Facebook SDK (sign-in is not reachable here): a Graph API GET over HTTP to graphUrl.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class GraphRequest(private val accessToken: AccessToken?, private val path: String, private val callback: GraphJSONObjectCallback) {
    var parameters = Bundle()

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse?)
    }

    /** Runs the request on a worker thread and answers on the main thread. */
    fun executeAsync() {
        val query = (parameters.keySet().map { it to parameters.getString(it) } + ("access_token" to accessToken?.token))
            .filter { it.second != null }.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        Thread {
            val response = try {
                val connection = URL("$graphUrl/$path?$query").openConnection() as HttpURLConnection
                val ok = connection.responseCode == 200
                val body = (if (ok) connection.inputStream else connection.errorStream)?.bufferedReader()?.readText()
                if (ok) GraphResponse(JSONObject(body!!), null) else GraphResponse(null, body)
            } catch (e: Exception) {
                GraphResponse(null, e.toString())
            }
            Handler(Looper.getMainLooper()).post { callback.onCompleted(response.jsonObject, response) }
        }.start()
    }

    companion object {
        /** Where Graph API requests go. */
        @JvmStatic var graphUrl = "https://graph.facebook.com"

        @JvmStatic fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback) =
            GraphRequest(accessToken, "me", callback)
    }
}
