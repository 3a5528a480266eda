package app.cylevex

import android.content.Context
import app.syrofen.BoolContinuationCallback
import app.syrofen.SyroFenResultHandler
import app.util.PlayerErrorSource.ErrorCode
import appcontext.AppStateHolder
import logging.LogLevel
import logging.Logger
import obleno.core.HttpRequest
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.suspendCoroutine

/** Holds the ZC config fetched from the server and tells the listener of each fetch when it ends. */
object SyroFenManager {
    private const val TAG = "SyroFen"

    @Volatile
    var syroFen: JSONObject? = null

    @Volatile
    var zcUrl: String? = null

    private val listeners = ConcurrentHashMap<Int, () -> Unit>()

    /** The listener runs once, when the fetch with listenerId ends. */
    fun setListener(listenerId: Int, listener: () -> Unit) {
        listeners[listenerId] = listener
    }

    /** Fetches the ZC config from zcUrl and answers whether it was applied. */
    suspend fun load(zcUrl: String, source: String = "server", listenerId: Int = 0): Boolean = suspendCoroutine { continuation ->
        HttpRequest(zcUrl).execute(SyroFenResultHandler(source, listenerId, BoolContinuationCallback(continuation), zcUrl))
    }

    /** The config is a JSON object; other text gives null. */
    fun parseConfig(raw: String): JSONObject? = try {
        JSONObject(raw)
    } catch (e: JSONException) {
        null
    }

    fun saveToSharedPreferences(raw: String) {
        AppStateHolder.getInstance().appContext?.getSharedPreferences(TAG, Context.MODE_PRIVATE)?.edit()?.putString("zc", raw)?.apply()
    }

    fun notifyListeners(listenerId: Int) {
        listeners.remove(listenerId)?.invoke()
    }

    fun logZcLoadOk(fromCache: Boolean, source: String) {
        Logger.log(LogLevel.INFO, TAG, "ZC loaded from $source" + if (fromCache) " (cache)" else "")
    }

    fun logZcLoadError(fromCache: Boolean, source: String, errorCode: ErrorCode) {
        Logger.log(LogLevel.ERROR, TAG, "ZC load from $source" + (if (fromCache) " (cache)" else "") + " failed: $errorCode")
    }
}
