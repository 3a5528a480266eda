package iap

import settings.FeatureSwitch

/** Automatic logging of in-app purchase events; the app-settings check switches it on. */
object AutoLogging : FeatureSwitch() {
    @JvmStatic
    fun enableAutoLogging() = enable()
}
