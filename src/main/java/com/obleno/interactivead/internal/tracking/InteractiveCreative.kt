/*
 * Turns a creative's JSON text into one detector (a MethodTypeData) and a map of actions keyed by
 * integer id. parse reads the root and hands each object's "params" to detectorParams or
 * actionParams, which pick the params class by the enum type. The private JSONObject extensions at
 * the end turn absent or JSON-null keys into Kotlin nulls. Parsing stops with an exception on a
 * missing detector, an unknown type or state name, or an action id that isn't a number, so one bad
 * entry fails the whole creative.
 */
package com.obleno.interactivead.internal.tracking

import action.ActionState
import com.obleno.interactivead.internal.model.ActionNotification
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.interactivead.internal.model.CallParams
import com.obleno.interactivead.internal.model.DownloadImageParams
import com.obleno.interactivead.internal.model.DownloadPassParams
import com.obleno.interactivead.internal.model.InAppNotificationParams
import com.obleno.interactivead.internal.model.KeywordContainer
import com.obleno.interactivead.internal.model.MethodType
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.NavigateParams
import com.obleno.interactivead.internal.model.PermissionParams
import com.obleno.interactivead.internal.model.PlayMediaFileParams
import com.obleno.interactivead.internal.model.ShakeParams
import com.obleno.interactivead.internal.model.SpeechParams
import com.obleno.interactivead.internal.model.TapTapParams
import org.json.JSONArray
import org.json.JSONObject
import types.ActionType

/**
 * The interactive creative file an ad names: a JSON object with its detector and its actions by id.
 * Types and states are the enum names; params are the model's fields by name.
 * ```
 * { "detector": { "type": "SHAKE", "params": { "vibrate": false },
 *                 "trackingEvents": { "STARTED": ["https://..."], "DETECTED": ["https://...?t=[shakeTimeOffset]"] } },
 *   "actions": { "0": { "type": "CALL", "params": { "number": "+4930123", "directCall": true },
 *                       "trackingEvents": { "DIALED": ["https://..."] },
 *                       "notifications": { "DIALED": { "title": "...", "text": "..." } } } } }
 * ```
 */
class InteractiveCreative(val methodTypeData: MethodTypeData, val actions: Map<Int, ActionTypeData>) {
    companion object {
        fun parse(json: String): InteractiveCreative {
            val root = JSONObject(json)
            val detector = root.getJSONObject("detector")
            // valueOf needs the exact enum name, case included, so "shake" throws
            // IllegalArgumentException.
            val type = MethodType.valueOf(detector.getString("type"))
            val method = MethodTypeData(detectorParams(type, detector.params()), type, detector.trackingEvents())
            // A creative without "actions" gets an empty map, not an error.
            val actions = root.optJSONObject("actions") ?: JSONObject()
            // associate keeps the last pair for a repeated key, so ids "1" and "01" both become 1
            // and only the one iterated later survives.
            return InteractiveCreative(method, actions.keys().asSequence().associate { id ->
                val action = actions.getJSONObject(id)
                val actionType = ActionType.valueOf(action.getString("type"))
                // Absent notifications give null, not an empty map; each state name must be an
                // ActionState name.
                val notifications = action.optJSONObject("notifications")?.let { byState ->
                    byState.keys().asSequence().associate { state ->
                        val notification = byState.getJSONObject(state)
                        ActionState.valueOf(state) to
                            ActionNotification(notification.getString("title"), notification.getString("text"), notification.str("iconUrl"))
                    }
                }
                // toInt throws NumberFormatException for an id such as "a1".
                id.toInt() to ActionTypeData(actionType, actionParams(actionType, action.params()), notifications, action.trackingEvents())
            })
        }

        private fun detectorParams(type: MethodType, p: JSONObject): Any {
            // Read for every detector type, and null when absent.
            val inactivity = p.long("initialInactivityTimeInMillis")
            return when (type) {
                MethodType.SPEECH -> SpeechParams(
                    p.strings("triggerKeyword"),
                    p.optJSONArray("multipleKeywords")?.objects()?.map { KeywordContainer(it.getInt("id"), it.strings("triggerKeyword").orEmpty()) },
                    p.str("language"), p.long("silenceDuration"), p.long("silenceStartPosition"),
                    p.optLong("extendableTimeInMillis"), p.bool("variableListening"), p.optBoolean("vibrate", true), inactivity
                )
                MethodType.TAP_TAP -> TapTapParams(p.bool("vibrate"), inactivity)
                MethodType.SHAKE -> ShakeParams(p.optBoolean("vibrate", true), inactivity)
                MethodType.IN_APP_NOTIFICATION ->
                    InAppNotificationParams(p.str("title"), p.str("message"), p.strings("buttons").orEmpty(), p.bool("vibrate"), inactivity)
            }
        }

        /**
         * The when covers each ActionType with no else, so a new enum constant needs a branch here
         * before this compiles.
         */
        private fun actionParams(type: ActionType, p: JSONObject): Any = when (type) {
            // optString and optBoolean give non-null defaults, so a missing number or directCall
            // never reaches CallParams as null, unlike the fields read with str.
            ActionType.CALL -> CallParams(p.optString("number"), p.optBoolean("directCall"))
            ActionType.NAVIGATE -> NavigateParams(
                p.str("query"), p.str("navigationApp"), p.double("latitude"), p.double("longitude"), p.str("label"), p.str("fallbackUri")
            )
            ActionType.PERMISSION -> PermissionParams(p.strings("list"))
            ActionType.DOWNLOAD_IMAGE_FILE -> DownloadImageParams(p.optString("imageUrl"), p.str("imageTitle"), p.str("imageDescription"))
            ActionType.DOWNLOAD_PASS_FILE -> DownloadPassParams(p.str("passFileUrl"), p.str("passMimeType"), p.str("fallbackImageUrl"))
            ActionType.PLAY_MEDIA_FILE -> PlayMediaFileParams(p.optDouble("mediaFileDuration", 0.0))
        }

        private fun JSONObject.params() = optJSONObject("params") ?: JSONObject()

        /**
         * Null when absent; a state whose value isn't an array gets an empty URL list.
         */
        private fun JSONObject.trackingEvents() = optJSONObject("trackingEvents")?.let { byState ->
            byState.keys().asSequence().associate { ActionState.valueOf(it) to byState.strings(it).orEmpty() }
        }

        /**
         * isNull is true both for a missing key and for an explicit JSON null, so both read as
         * null.
         */
        private fun JSONObject.str(key: String) = if (isNull(key)) null else getString(key)
        private fun JSONObject.long(key: String) = if (isNull(key)) null else getLong(key)
        private fun JSONObject.double(key: String) = if (isNull(key)) null else getDouble(key)
        private fun JSONObject.bool(key: String) = if (isNull(key)) null else getBoolean(key)
        /**
         * optJSONArray gives null for a missing key and for a value that isn't an array.
         */
        private fun JSONObject.strings(key: String) = optJSONArray(key)?.let { array -> List(array.length()) { array.getString(it) } }
        private fun JSONArray.objects() = List(length()) { getJSONObject(it) }
    }
}
