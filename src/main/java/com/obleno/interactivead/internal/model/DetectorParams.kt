package com.obleno.interactivead.internal.model

/** What every detector takes: the time in ms before a detector may start listening. */
open class DetectorParams(val initialInactivityTimeInMillis: Long? = null)

class ShakeParams(val vibrate: Boolean = true, initialInactivityTimeInMillis: Long? = null) :
    DetectorParams(initialInactivityTimeInMillis)

class TapTapParams(val vibrate: Boolean? = null, initialInactivityTimeInMillis: Long? = null) :
    DetectorParams(initialInactivityTimeInMillis)

/** Keywords that trigger the action [id]. */
class KeywordContainer(val id: Int, val triggerKeyword: List<String>)

/**
 * A speech detection: listen for [silenceDuration] ms (or, with [variableListening], until that much
 * silence) plus [extendableTimeInMillis] (negative: the longest), in [language], for the keywords.
 */
class SpeechParams(
    val triggerKeyword: List<String>? = null,
    val multipleKeywords: List<KeywordContainer>? = null,
    val language: String? = null,
    val silenceDuration: Long? = null,
    val silenceStartPosition: Long? = null,
    val extendableTimeInMillis: Long = 0L,
    val variableListening: Boolean? = null,
    val vibrate: Boolean = true,
    initialInactivityTimeInMillis: Long? = null
) : DetectorParams(initialInactivityTimeInMillis)
