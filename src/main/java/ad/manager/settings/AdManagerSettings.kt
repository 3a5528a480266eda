package ad.manager.settings

import app.util.AdPlayer
import quality.CacheLocation
import quality.QualityLevel

/**
 * The constructor is private, so instances can only be created inside this class.
 */
class AdManagerSettings private constructor(
    val adPlayerInstance: AdPlayer,
    val cachePolicy: Set<CacheLocation>,
    val assetQuality: QualityLevel,
    val enqueueEnabled: Boolean,
    val videoViewId: Int?,
    val maxBitRate: Int?,
    val timeoutIntervalForResources: Double?,
    val automaticallyManageAudioFocus: Boolean
) {
    /**
     * Embeds the default string form of each field, including adPlayerInstance and the cachePolicy
     * set.
     */
    override fun toString(): String {
        return "AdManagerSettings (" +
                "adPlayerInstance = $adPlayerInstance, " +
                "cachePolicy = $cachePolicy, " +
                "assetQuality = $assetQuality, " +
                "enqueueEnabled = $enqueueEnabled, " +
                "videoViewId = $videoViewId, " +
                "maxBitrate = $maxBitRate, " +
                "timeoutIntervalForResources = $timeoutIntervalForResources, " +
                "automaticallyManageAudioFocus = $automaticallyManageAudioFocus)"
    }
}
