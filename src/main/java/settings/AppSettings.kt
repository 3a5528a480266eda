package settings

import gatekeeper.GateKeeper

/** The app settings fetched from the server: the feature flags they carry. */
class AppSettings(val gateKeepers: List<GateKeeper> = emptyList())
