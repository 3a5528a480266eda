package privacy

import settings.FeatureSwitch

/** Privacy protection of app events. */
object PrivacyProtection : FeatureSwitch()
