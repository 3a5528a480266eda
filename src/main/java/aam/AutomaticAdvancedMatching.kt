package aam

import settings.FeatureSwitch

/** Automatic advanced matching of app events. */
object AutomaticAdvancedMatching : FeatureSwitch()
