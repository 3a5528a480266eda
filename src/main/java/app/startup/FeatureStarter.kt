/*
 * Turns on optional features once the app settings have arrived. start returns at once if
 * CrashReporter flags this class as crashing. Otherwise it starts an asynchronous settings fetch,
 * and any throwable from starting it is reported against this class. On success, six features are
 * passed in turn to FeatureChecker, each with an enable function that acts only when given true. A
 * false result leaves that feature as it is, and a fetch error does nothing.
 */
package app.startup

import aam.AutomaticAdvancedMatching
import iap.AutoLogging
import datafilter.RestrictiveDataFiltering
import privacy.PrivacyProtection
import deactivation.EventDeactivation
import cloudbridge.CloudBridge
import settings.AppSettings
import settings.AppSettingsFetcher
import settings.FeatureChecker
import crash.CrashReporter

object FeatureStarter {

    @JvmStatic
    fun start() {
        if (CrashReporter.isObjectCrashing(FeatureStarter::class.java)) {
            return
        }

        try {
            // Errors are ignored, so a failed fetch enables none of the features.
            AppSettingsFetcher.getAppSettingsAsync(object : AppSettingsFetcher.Callback {
                override fun onError() {}

                override fun onSuccess(settings: AppSettings?) {
                    // The checks run in a fixed order, one callback per feature, and each callback
                    // decides for itself whether to act.
                    FeatureChecker.checkFeature(FeatureChecker.Feature.AAM, ::enableAam)
                    FeatureChecker.checkFeature(
                        FeatureChecker.Feature.RestrictiveDataFiltering,
                        ::enableRestrictiveDataFiltering
                    )
                    FeatureChecker.checkFeature(
                        FeatureChecker.Feature.PrivacyProtection,
                        ::enablePrivacyProtection
                    )
                    FeatureChecker.checkFeature(
                        FeatureChecker.Feature.EventDeactivation,
                        ::enableEventDeactivation
                    )
                    FeatureChecker.checkFeature(
                        FeatureChecker.Feature.IapLogging,
                        ::enableIapLogging
                    )
                    FeatureChecker.checkFeature(FeatureChecker.Feature.CloudBridge, ::enableCloudBridge)
                }
            })
        } catch (throwable: Throwable) {
            // Reporting against this class ties the failure to the same class that the crash check
            // at the top of start asks about.
            CrashReporter.handleThrowable(throwable, FeatureStarter::class.java)
        }
    }

    /**
     * Only a true value has an effect. No path here disables a feature that is already on.
     */
    private fun enableAam(enabled: Boolean) {
        if (enabled) {
            AutomaticAdvancedMatching.enable()
        }
    }

    private fun enableRestrictiveDataFiltering(enabled: Boolean) {
        if (enabled) {
            RestrictiveDataFiltering.enable()
        }
    }

    private fun enablePrivacyProtection(enabled: Boolean) {
        if (enabled) {
            PrivacyProtection.enable()
        }
    }

    private fun enableEventDeactivation(enabled: Boolean) {
        if (enabled) {
            EventDeactivation.enable()
        }
    }

    private fun enableIapLogging(enabled: Boolean) {
        if (enabled) {
            AutoLogging.enableAutoLogging()
        }
    }

    private fun enableCloudBridge(enabled: Boolean) {
        if (enabled) {
            CloudBridge.enable()
        }
    }

}
