// Stand-in for the Google Mobile Ads SDK's initialisation types (play-services-ads, not served here).
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

interface InitializationStatus {
    val adapterStatusMap: Map<String, AdapterStatus>
}

interface AdapterStatus {
    val initializationState: State

    enum class State { NOT_READY, READY }
}
