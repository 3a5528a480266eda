package com.obleno.interactivead.internal.model

/** An in-app notification: its title and text, one button per answer, and whether a tap vibrates. */
class InAppNotificationParams(
    val title: String? = null,
    val message: String? = null,
    val buttons: List<String> = emptyList(),
    val vibrate: Boolean? = null,
    initialInactivityTimeInMillis: Long? = null
) : DetectorParams(initialInactivityTimeInMillis)
