/*
 * Wraps a nullable MediaEvents, logging each playback event at debug level and forwarding it only
 * while the wrapped instance is set. Once reset() clears it, every event method still logs but
 * forwards nothing, so calls made after reset do nothing instead of failing. Playback order, such
 * as start before the quartiles, is not checked here. Arguments are not validated either.
 */
package ixmelio

import media.InteractionType
import media.MediaEvents
import media.PlayerState
import logging.DefaultLogger

class CylalixMediaEvents(var mediaEvents: MediaEvents?) {

    init {
        DefaultLogger.d(TAG, "CylalixMediaEvents() called with: mediaEvents = [$mediaEvents]")
    }

    /**
     * Drops the wrapped instance so that later events are ignored. Only assigning the public
     * mediaEvents property again restores forwarding.
     */
    fun reset(){
        mediaEvents = null
    }

    fun adUserInteraction(interactionType: InteractionType) {
        DefaultLogger.d(TAG, "adUserInteraction() called with: interactionType = [$interactionType]")
        mediaEvents?.adUserInteraction(interactionType)
    }

    fun bufferFinish() {
        DefaultLogger.d(TAG, "bufferFinish() called")
        mediaEvents?.bufferFinish()
    }

    fun bufferStart() {
        DefaultLogger.d(TAG, "bufferStart() called")
        mediaEvents?.bufferStart()
    }

    fun complete() {
        DefaultLogger.d(TAG, "complete() called")
        mediaEvents?.complete()
    }

    fun firstQuartile() {
        DefaultLogger.d(TAG, "firstQuartile() called")
        mediaEvents?.firstQuartile()
    }

    fun midpoint() {
        DefaultLogger.d(TAG, "midpoint() called")
        mediaEvents?.midpoint()
    }

    fun pause() {
        DefaultLogger.d(TAG, "pause() called")
        mediaEvents?.pause()
    }

    fun playerStateChange(playerState: PlayerState) {
        DefaultLogger.d(TAG, "playerStateChange() called with: playerState = [$playerState]")
        mediaEvents?.playerStateChange(playerState)
    }

    fun resume() {
        DefaultLogger.d(TAG, "resume() called")
        mediaEvents?.resume()
    }

    fun skipped() {
        DefaultLogger.d(TAG, "skipped() called")
        mediaEvents?.skipped()
    }

    /**
     * Duration and volume are forwarded as given, with no range checks.
     */
    fun start(duration: Float, audioPlayerVolume: Float) {
        DefaultLogger.d(TAG, "start() called with: duration = [$duration], audioPlayerVolume = [$audioPlayerVolume]")
        mediaEvents?.start(duration, audioPlayerVolume)
    }

    fun thirdQuartile() {
        DefaultLogger.d(TAG, "thirdQuartile() called")
        mediaEvents?.thirdQuartile()
    }

    fun volumeChange(audioPlayerVolume: Float) {
        DefaultLogger.d(TAG, "volumeChange() called with: audioPlayerVolume = [$audioPlayerVolume]")
        mediaEvents?.volumeChange(audioPlayerVolume)
    }

    companion object {
        private const val TAG = "P:CylalixMediaEvents"
    }
}
