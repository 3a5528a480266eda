/*
 * Declares the contract for an ad video player. The host starts and ends its model, feeds it video
 * state, gives or clears a rendering surface, passes on touch-up events and asks it to fire
 * click-tracking URLs. The player reports back through a listener.
 */
package app.ads.video

import android.view.MotionEvent
import android.view.Surface
import playstate.VideoPlayState
import videostate.VideoState as AdVideoState

interface AdVideoPlayer {

    /**
     * Every callback carries the player id, so a single listener can tell apart the events from
     * several players.
     */
    interface VideoEventListener {
        fun onInitializationFinished(playerId: Int)
        fun onCleanupFinished(playerId: Int)
        fun onAppStateChanged(playerId: Int, isInForeground: Boolean)
        fun onVideoClickThroughChanged(playerId: Int, clickThroughUrl: String?)
        fun onVideoPlayStateChanged(playerId: Int, playState: VideoPlayState)
        fun onVideoSizeChanged(playerId: Int, width: Int, height: Int)
        fun onVideoStarted(playerId: Int)
        fun onVideoEnded(playerId: Int)
        fun onVideoBufferingStart(playerId: Int)
        fun onVideoBufferingEnd(playerId: Int)
    }

    fun initializeModel()
    fun cleanupModel()
    fun setAdVideoState(adVideoState: AdVideoState)
    fun setListener(listener: VideoEventListener)
    fun notifyMotionEventUp(motionEvent: MotionEvent)
    fun fireClickTrackingUrls()
    fun clearSurface()
    /**
     * Takes a nullable surface, so callers may pass null as well as calling clearSurface.
     */
    fun setSurface(surface: Surface?)

}
