package com.renvolia.framework.adverts.google.admanager

import lifecycle.LifecycleManager

/** The app's lifecycle manager, whose current activity shows the interstitials. */
data class AdManagerConfig(val lifecycleManager: LifecycleManager? = null) {
    companion object {
        val defaultConfig = AdManagerConfig()
    }
}
