package com.obleno.interactivead.internal.model

import action.ActionState
import types.ActionType

/**
 * One action of an interactive ad: its type, its params, the notification shown and the tracking
 * URLs called when the action reaches a state.
 */
data class ActionTypeData(
    val actionType: ActionType? = null,
    val params: Any? = null,
    val notifications: Map<ActionState, ActionNotification>? = null,
    val trackingEvents: Map<ActionState, List<String>>? = null
)

/** A local notification of an action state, with an optional icon loaded from [iconUrl]. */
class ActionNotification(val title: String, val text: String, val iconUrl: String? = null)

class CallParams(val number: String, val directCall: Boolean)

/** A place by [query] or by [latitude], [longitude] and [label], opened in [navigationApp] ("waze", "gmaps"...). */
class NavigateParams(
    val query: String? = null,
    val navigationApp: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val label: String? = null,
    val fallbackUri: String? = null
)

/** Permission names such as "camera" or "location". */
class PermissionParams(val list: List<String>?)

class PlayMediaFileParams(val mediaFileDuration: Double)

class DownloadImageParams(val imageUrl: String, val imageTitle: String? = null, val imageDescription: String? = null)

class DownloadPassParams(val passFileUrl: String?, val passMimeType: String?, val fallbackImageUrl: String? = null)
