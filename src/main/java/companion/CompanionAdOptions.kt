package companion

/** How companion ads are shown; set through AdSdkCore.setAdCompanionOptions. */
data class CompanionAdOptions(val optimizeCompanionDisplay: Boolean = true)
