package com.obleno.interactivead.internal.model

import types.ActionType

/** One action of an interactive ad: its type, its params, and the notifications and tracking that go with it. */
data class ActionTypeData(
    val actionType: ActionType? = null,
    val params: Any? = null,
    val notifications: Any? = null,
    val trackingEvents: Any? = null
)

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
