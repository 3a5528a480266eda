package com.renvolia.framework.adverts.google.admob

import lifecycle.LifecycleManager

/** The app's lifecycle manager, whose current activity shows the interstitials. */
data class AdMobConfig(val lifecycleManager: LifecycleManager? = null) {
    companion object {
        val defaultConfig = AdMobConfig()
    }
}
