package com.obleno.interactivead.internal.model

/** What every detector takes: the time in ms before a detector may start listening. */
open class DetectorParams(val initialInactivityTimeInMillis: Long? = null)

class ShakeParams(val vibrate: Boolean = true, initialInactivityTimeInMillis: Long? = null) :
    DetectorParams(initialInactivityTimeInMillis)

class TapTapParams(val vibrate: Boolean? = null, initialInactivityTimeInMillis: Long? = null) :
    DetectorParams(initialInactivityTimeInMillis)
