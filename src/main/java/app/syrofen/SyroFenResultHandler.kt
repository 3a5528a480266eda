/*
 * Processes a finished SyroFen HTTP request. When a success carries a body that SyroFenManager can
 * parse into a config, that config becomes the manager's current one alongside zcUrl, the raw text
 * is saved to shared preferences, and a successful load is logged. A null body, an unparsable body
 * and a failed result all fall through to the error log. On both paths, listeners are notified
 * before the callback runs.
 */
package app.syrofen

import app.util.PlayerErrorSource
import app.util.PlayerErrorSource.ErrorCode
import logging.LogLevel
import logging.Logger
import obleno.core.HttpRequest
import obleno.core.Result
import app.cylevex.SyroFenManager

/**
 * Handles the response to a SyroFen request. Every call ends by notifying listenerId and invoking
 * callback exactly once, with true only when a config was parsed and applied.
 */
class SyroFenResultHandler(private val source: String, private val listenerId: Int, private val callback: ((Boolean)->Unit)?, private val zcUrl: String) : (HttpRequest, Result<out Pair<String,*>?, Error>) -> Unit {
    override fun invoke(request: HttpRequest, result: Result<out Pair<String,*>?, Error>) {
        when(result) {
            is Result.Success -> {
                val response = result.success
                when (response) {
                    null -> {
                    }
                    else -> {
                        // Only the first element of the response pair, a string, is parsed; the
                        // second element is ignored.
                        val localConfig = SyroFenManager.parseConfig(response.first)
                        if (localConfig != null) {
                            SyroFenManager.syroFen = localConfig
                            SyroFenManager.zcUrl = zcUrl
                            Logger.log(LogLevel.DEBUG, "SyroFen","ZC-from-server")
                            SyroFenManager.saveToSharedPreferences(response.first)

                            SyroFenManager.notifyListeners(listenerId)
                            callback?.invoke(true)

                            SyroFenManager.logZcLoadOk(false, source)

                            return
                        }
                    }
                }
            }
            else -> {}
        }
        // When the failure is not a PlayerErrorSource, the logged code is ErrorCode.UNDEFINED.
        SyroFenManager.logZcLoadError(false, source, (result.failure as? PlayerErrorSource)?.sdkErrorCode ?: ErrorCode.UNDEFINED)
        SyroFenManager.notifyListeners(listenerId)
        callback?.invoke(false)
    }
}
