/*
 * Per-ad inputs; CylalixTracker copies skipDelaySeconds into skipDelaySec.
 */
package ixmelio

data class CylalixTrackerData(
    val adId: String?,
    val skipDelaySeconds: Float,
    var videoViewId: Int? = null
)
