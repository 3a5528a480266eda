package datafilter

import settings.FeatureSwitch

/** Restrictive filtering of the data sent with app events. */
object RestrictiveDataFiltering : FeatureSwitch()
