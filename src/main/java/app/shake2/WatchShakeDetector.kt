/*
 * Runs a local shake detector on the phone and mirrors its start, pause, resume and stop commands
 * to a paired watch through the Wearable message API. Local results arrive through the
 * DetectorAlgorithm callbacks. Watch replies arrive through a message listener that forwards them
 * to the companion's handler. Both paths end in notifyDetected or notifyError, which report to the
 * delegate, send tracking events and finish. The listener is attached on start and resume and
 * detached on pause, stop and cleanup, so watch messages are handled only while the detector runs.
 */
package app.shake2

import action.ActionState
import ads.core.AdSdkCore
import algorithm.DetectorAlgorithm
import app.permission.ParcelMarshaller
import detection.BaseDetector
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.ShakeParams
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import detection.Detector
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import shake.ShakeDetector
import shake.ShakeDetectorSettings
import utils.NumberUtils
import wear.ShakeMessage
import wear.ShakeMessageParcel
import java.lang.ref.WeakReference

class WatchShakeDetector(
    override val methodTypeData: MethodTypeData,
    shakeDetectorSettings: ShakeDetectorSettings
) : BaseDetector(), Detector {

    companion object {

        // Handles detection and error events sent back from the paired watch for this detector
        private fun onMessageReceived(receiver: WatchShakeDetector, event: MessageEvent) {
            val message: ShakeMessageParcel =
                ParcelMarshaller.unmarshall(event.data, ShakeMessageParcel.CREATOR)
            // The payload is unmarshalled before the name check. Messages naming another detector,
            // and paths other than the two below, are ignored.
            if (message.detectorName == receiver.detectorName) {
                // Watch events add the extra tracking pair "aw_0_awz.wsdk" to "1", since ACTION_ID
                // is 0. Local detections pass null instead, so their tracking params lack this
                // key.
                when (event.path) {
                    "/did-detect" -> receiver.notifyDetected("aw_${ACTION_ID}_awz.wsdk" to "1")
                    "/on-error" -> receiver.notifyError(
                        message.errorMessage ?: "Unknown Error",
                        "aw_${ACTION_ID}_awz.wsdk" to "1"
                    )
                }
            }
        }


        /**
         * This is the tracking key for the time from timer start to detection, in milliseconds.
         */
        const val DETECTION_TIME_OFFSET_IN_MILLIS: String = "shakeTimeOffset"
        const val ACTION_ID: Int = 0
    }

    /**
     * This is null when params are not DetectorParams. Otherwise the millisecond value is
     * converted to seconds by NumberUtils.
     */
    override var initialInactivityTime: Double? =
        (methodTypeData.params as? DetectorParams)?.let { NumberUtils.toSecondsTimestamp(it.initialInactivityTimeInMillis) }

    override var defaultExtendableTime: Double = 10.0

    private val detector = ShakeDetector(shakeDetectorSettings, AdSdkCore.applicationContext)

    private val detectorName = "ShakeDetector"


    /**
     * The same instance must be passed to both addListener and removeListener. Replacing it while
     * attached leaves the old listener registered.
     */
    internal var watchMessageListener = MessageClient.OnMessageReceivedListener { event ->
        onMessageReceived(this, event)
    }

    init {
        // The shake detector holds only a weak reference back, so it does not keep this detector
        // reachable.
        this.detector.listener = WeakReference(this)
    }

    /**
     * Cleanup detaches the watch listener but sends no stop message to the watch.
     */
    override fun onCleanup(detectorAlgorithm: DetectorAlgorithm) {
        AdSdkCore.applicationContext
            ?.let { Wearable.getMessageClient(it).removeListener(watchMessageListener) }
        super.cleanUp()
    }


    override fun onDetected(detectorAlgorithm: DetectorAlgorithm, results: List<String>?) {
        this.notifyDetected(null)
    }

    override fun onError(detectorAlgorithm: DetectorAlgorithm, e: Any) {
        // Errors that are not Strings are dropped without any notification.
        if (e is String) {
            this.notifyError(e, null)
        }

    }

    override fun onPause(detectorAlgorithm: DetectorAlgorithm) {
        delegateReference?.get()?.logDidPause()
    }

    override fun onResume(detectorAlgorithm: DetectorAlgorithm) {
        delegateReference?.get()?.logDidResume()
    }

    override fun onStart(detectorAlgorithm: DetectorAlgorithm) {
        delegateReference?.get()?.logDidStart()
    }

    override fun onStop(detectorAlgorithm: DetectorAlgorithm) {
        delegateReference?.get()?.logDidStop()
    }

    override fun pause() {
        AdSdkCore.applicationContext
            ?.let { Wearable.getMessageClient(it).removeListener(watchMessageListener) }
        // The message is sent asynchronously, and the local detector pauses without waiting for
        // it. If watchMessageSender is null, nothing is sent.
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/pause-detector", null, ShakeMessage(detectorName)
            )
        }
        this.detector.pause()
    }

    override fun resume() {
        AdSdkCore.applicationContext
            ?.let { Wearable.getMessageClient(it).addListener(watchMessageListener) }
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/resume-detector", null, ShakeMessage(detectorName)
            )
        }
        this.detector.resume()
    }

    /**
     * The listener is attached before the watch is told to start, so an early watch reply is not
     * missed.
     */
    override fun start() {
        AdSdkCore.applicationContext
            ?.let { Wearable.getMessageClient(it).addListener(watchMessageListener) }
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/start-detector", null, ShakeMessage(detectorName)
            )
        }
        this.detector.start()
    }

    override fun stop() {
        AdSdkCore.applicationContext
            ?.let { Wearable.getMessageClient(it).removeListener(watchMessageListener) }
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/stop-detector", null, ShakeMessage(detectorName)
            )
        }
        this.detector.stop()
    }

    private fun notifyError(errorMessage: String, extraParam: Pair<String, String>?) {
        // A null pair yields a null map, not an empty one.
        val extraParams: MutableMap<String, String>? = extraParam?.let { mutableMapOf(it) }
        this.delegateReference?.get()?.didFail(this, Error(errorMessage))
        this.delegateReference?.get()?.detectionTrackingEvents(this, ActionState.ERROR, extraParams)
        this.finish()
    }

    private fun notifyDetected(extraParam: Pair<String, String>?) {
        val params: ShakeParams? = methodTypeData.params as? ShakeParams
        // The phone vibrates when params are missing, are not ShakeParams, or have vibrate set.
        if (params == null || params.vibrate) {
            BaseDetector.vibrateOnce()
        }

        this.delegateReference?.get()?.didDetect(this, ACTION_ID)
        // elapsedTime is in seconds, so 2.5 becomes 2500 and is stored as "2500".
        val elapsedMilliSeconds = (timer.elapsedTime * 1000).toLong()
        val extraParams: MutableMap<String, String> = mutableMapOf(
            DETECTION_TIME_OFFSET_IN_MILLIS to "$elapsedMilliSeconds",
        )
        if (extraParam != null) {
            // If the extra pair uses the offset key, it overwrites the offset.
            extraParams[extraParam.first] = extraParam.second
        }

        this.delegateReference?.get()?.detectionTrackingEvents(this, ActionState.DETECTED, extraParams)
        // Stopping first detaches the listener and tells the watch to stop, so a watch detection
        // also halts the local detector before finish.
        this.stop()
        this.finish()
    }


}
