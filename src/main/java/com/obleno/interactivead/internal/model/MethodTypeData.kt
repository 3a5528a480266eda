package com.obleno.interactivead.internal.model

import action.ActionState

/**
 * How an interactive ad is answered: the detector [type] (shake, tap-tap, speech, in-app
 * notification), its [params], and the tracking URLs called when the detection reaches a state.
 */
data class MethodTypeData(
    val params: Any?,
    val type: MethodType? = null,
    val trackingEvents: Map<ActionState, List<String>>? = null
)

enum class MethodType { SPEECH, TAP_TAP, SHAKE, IN_APP_NOTIFICATION }
