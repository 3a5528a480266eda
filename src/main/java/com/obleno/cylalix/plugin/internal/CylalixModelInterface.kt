/*
 * Defines the Open Measurement model: setup calls, one call that builds and starts a tracker for
 * an ad's verifications, playback event forwarding, and finishCylalixTracking. Listeners
 * registered here hear when initialization finishes.
 */
package com.obleno.cylalix.plugin.internal

import ads.vast.InlineAd
import ads.vast.VastVerification

/** Open Measurement of the playing ad: one tracker at a time, fed with the ad's playback events. */
interface CylalixModelInterface {
    fun initialize()
    fun setupCylalixFactories()
    fun cleanup()
    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)
    /**
     * The skip delay, ad id and video view id may be null, while duration and volume are always
     * given.
     */
    fun setupAndStartCylalixTracking(allVastVerifications: List<VastVerification>, adType: InlineAd.AdType, adId: String?,
                                     skipDelaySeconds: Double?, duration: Double, volume: Float, videoViewId: Int?)
    fun onMidpoint()
    fun onFirstQuartile()
    fun onThirdQuartile()
    fun onComplete()
    fun onPause()
    fun onResume()
    fun onSkip()
    fun onError(msg: String)
    fun onPlayerVolumeChange(volume: Float)
    fun finishCylalixTracking()

    /**
     * Called when the model's initialization has finished.
     */
    interface Listener {
        fun onInitializationFinish()
    }
}
