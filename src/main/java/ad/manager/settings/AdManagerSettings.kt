/*
 * Holds fixed ad manager settings that can only be made through Builder. The Builder's fields are
 * mutable and default to assets caching, HIGH quality, no enqueue and managed audio focus, with
 * the player, video view, bitrate and timeout left unset. build copies them into an immutable
 * instance.
 */
package ad.manager.settings

import app.adplayer.InternalAdPlayer
import app.util.AdPlayer
import quality.CacheLocation
import quality.QualityLevel

/**
 * The constructor is private, so instances are made by its [Builder].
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
    /** Each setting starts at its default; a player that is not given is the SDK's own. */
    class Builder(
        var adPlayerInstance: AdPlayer? = null,
        var cachePolicy: Set<CacheLocation> = setOf(CacheLocation.ASSETS),
        var assetQuality: QualityLevel = QualityLevel.HIGH,
        var enqueueEnabled: Boolean = false,
        var videoViewId: Int? = null,
        var maxBitRate: Int? = null,
        var timeoutIntervalForResources: Double? = null,
        var automaticallyManageAudioFocus: Boolean = true
    ) {
        /**
         * A missing player is replaced here. Calling build twice without one gives each instance
         * its own new InternalAdPlayer, and later changes to the builder do not affect instances
         * already built.
         */
        fun build() = AdManagerSettings(
            adPlayerInstance ?: InternalAdPlayer(), cachePolicy, assetQuality, enqueueEnabled, videoViewId, maxBitRate,
            timeoutIntervalForResources, automaticallyManageAudioFocus
        )
    }

    /**
     * The label "maxBitrate" differs in case from the property maxBitRate, which matters when
     * searching logs.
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
