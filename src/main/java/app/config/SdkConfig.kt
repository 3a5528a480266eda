package app.config

import adcompanion.PreferredResourceType

/** The ad SDK's publisher settings. */
object SdkConfig {
    class Settings(var preferredResourceType: PreferredResourceType? = null)

    var settings = Settings()
}
