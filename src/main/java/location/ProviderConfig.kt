package location

import lifecycle.LifecycleManager

/** lifecycleManager brings back the result of the location settings dialog. */
data class ProviderConfig(val lifecycleManager: LifecycleManager? = null)
