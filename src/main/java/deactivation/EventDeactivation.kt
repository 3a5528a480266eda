package deactivation

import settings.FeatureSwitch

/** Deactivation of the app events that the settings name. */
object EventDeactivation : FeatureSwitch()
