package cloudbridge

import settings.FeatureSwitch

/** Forwarding of app events to the server-side bridge. */
object CloudBridge : FeatureSwitch()
