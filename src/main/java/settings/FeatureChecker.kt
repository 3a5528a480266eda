package settings

object FeatureChecker {
    enum class Feature { AAM, RestrictiveDataFiltering, PrivacyProtection, EventDeactivation, IapLogging, CloudBridge }

    /** Answers true when the fetched settings carry the feature's flag, named as the feature, switched on. */
    @JvmStatic
    fun checkFeature(feature: Feature, callback: (Boolean) -> Unit) {
        callback(AppSettingsFetcher.appSettings?.gateKeepers?.any { it.name == feature.name && it.value } == true)
    }
}
