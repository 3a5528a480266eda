package com.obleno.interactivead.internal.model

/** How an interactive ad is answered (shake, tap-tap, speech, in-app notification); [params] says how. */
data class MethodTypeData(val params: Any?)
