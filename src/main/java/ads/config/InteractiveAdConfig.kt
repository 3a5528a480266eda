package ads.config

/** Settings of interactive ads: the longest time the microphone stays open (s) and whether silence is ignored. */
object InteractiveAdConfig {
    class ConfigInteractiveAd(val maxMicOpen: Double = 10.0, val ignoreSilenceDuration: Boolean = false)

    var configInteractiveAd = ConfigInteractiveAd()
}
