/*
 * Runs the handler's playback and volume checks and reposts itself every VERIFICATION_PERIOD;
 * because it holds only a weak reference, the handler can be collected, after which the loop
 * stops.
 */
package ads.playback.monitor

import java.lang.ref.WeakReference

/**
 * Periodically check state of the ad by calling [AbstractAdPlaybackHandler.checkNow] and [AbstractAdPlaybackHandler.checkVolume].
 */
class PeriodicCheckRunnable(private val handlerReference: WeakReference<AbstractAdPlaybackHandler>) : Runnable {

    override fun run() {
        val continuousPlayHandler = handlerReference.get() ?: return
        continuousPlayHandler.checkNow()
        continuousPlayHandler.checkVolume()
        continuousPlayHandler.mainHandler.postDelayed(this, AbstractAdPlaybackHandler.VERIFICATION_PERIOD)
    }

}
