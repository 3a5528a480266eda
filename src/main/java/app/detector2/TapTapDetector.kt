/*
 * Runs one tap detector fed by two sources: a local TapTapAlgorithm and a paired watch reached
 * through the Wearable message API. Each lifecycle call (start, pause, resume, stop) adds or
 * removes the watch message listener, sends a matching command path to the watch on a background
 * coroutine, then forwards the call to the algorithm. Detections and errors from either source end
 * up in notifyDetected or notifyError. These report to the weakly held delegate and then finish
 * the detector. Reports that come from the watch carry an extra report parameter that local
 * reports lack.
 */
package app.detector2

import ads.core.AdSdkCore
import algorithm.DetectorAlgorithm
import app.permission.ParcelMarshaller
import com.obleno.interactivead.detection.taptap.TapTapAlgorithm
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.TapTapParams
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Wearable
import detection.Detector
import detection.BaseDetector
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import message.DetectorEventMessage
import message.DetectorMessage
import action.ActionState
import utils.toSecondsTimestamp
import java.lang.ref.WeakReference

class TapTapDetector(override val methodTypeData: MethodTypeData) : BaseDetector(), Detector {

    /**
     * Null when params are not DetectorParams or carry no inactivity time.
     */
    override var initialInactivityTime: Double? =
        (methodTypeData.params as? DetectorParams)?.initialInactivityTimeInMillis?.toSecondsTimestamp()

    override var defaultExtendableTime: Double = 10.0

    /**
     * The algorithm calls back into this detector's onStart, onDetected, onError and similar
     * overrides through a weak listener reference.
     */
    private val algorithm = TapTapAlgorithm(AdSdkCore.applicationContext).apply {
        listener = WeakReference(this@TapTapDetector)
    }

    companion object {
        const val DETECTION_TIME_OFFSET_IN_MILLIS = "tapTapTimeOffset"
        const val ACTION_ID = 0
    }

    private val detectorName = "TapTapDetector"

    // Handles detection results and errors reported back by the paired watch.
    internal var watchMessageListener = MessageClient.OnMessageReceivedListener { messageEvent ->
        val detectorEventMessage = ParcelMarshaller.unmarshall(messageEvent.data, DetectorEventMessage.CREATOR)
        // Messages meant for other detectors on the same message client are ignored.
        if (detectorEventMessage.detectorName == detectorName) {
            when (messageEvent.path) {
                "/did-detect" -> {
                    notifyDetected("aw_${ACTION_ID}_awz.wsdk" to "1")
                }

                "/on-error" -> {
                    // Falls back to a generic text when the watch sends no error message.
                    val message = detectorEventMessage.errorMessage ?: "Unknown Error"
                    notifyError(message, "aw_${ACTION_ID}_awz.wsdk" to "1")
                }
            }
        }
    }

    /**
     * Vibrates unless params are TapTapParams with vibrate explicitly false, so missing or
     * non-TapTap params still vibrate. It then reports the detection and shuts the detector down.
     */
    fun notifyDetected(customReportParams: Pair<String, String>?) {
        (methodTypeData.params as? TapTapParams)?.vibrate.let { vibrate ->
            if (vibrate == null || vibrate) {
                vibrateOnce()
            }
        }
        delegateReference?.get()?.didDetect(this, ACTION_ID)
        // For example, an elapsed time of 2.5 becomes 2500 and is reported as the string "2500".
        val elapsedTimeInMillis = (timer.elapsedTime * 1000).toLong().toString()
        val methodReports = mutableMapOf(DETECTION_TIME_OFFSET_IN_MILLIS to elapsedTimeInMillis)
        // A custom pair is added next to the offset; a pair with the same key would overwrite it.
        customReportParams?.let { methodReports[it.first] = it.second }
        delegateReference?.get()?.detectionTrackingEvents(this, ActionState.DETECTED, methodReports)
        // stop detaches the listener and stops the watch and the algorithm before finish runs.
        stop()
        finish()
    }

    override fun start() {
        AdSdkCore.applicationContext?.run {
            Wearable.getMessageClient(this)
                .addListener(watchMessageListener)
        }

        // The send is not awaited, so algorithm.start runs whether or not the watch send
        // completes; a null watchMessageSender skips the watch.
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/start-detector",
                null,
                DetectorMessage(detectorName)
            )
        }

        algorithm.start()
    }

    /**
     * With the listener removed, watch messages that arrive while paused are dropped.
     */
    override fun pause() {
        AdSdkCore.applicationContext?.run {
            Wearable.getMessageClient(this)
                .removeListener(watchMessageListener)
        }
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/pause-detector",
                null,
                DetectorMessage(detectorName)
            )
        }
        algorithm.pause()
    }

    /**
     * Re-attaches the listener that pause removed.
     */
    override fun resume() {
        AdSdkCore.applicationContext?.run {
            Wearable.getMessageClient(this)
                .addListener(watchMessageListener)
        }
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/resume-detector",
                null,
                DetectorMessage(detectorName)
            )
        }
        algorithm.resume()
    }

    override fun stop() {
        AdSdkCore.applicationContext?.run {
            Wearable.getMessageClient(this)
                .removeListener(watchMessageListener)
        }
        GlobalScope.launch {
            watchMessageSender?.sendMessage(
                "/stop-detector",
                null,
                DetectorMessage(detectorName)
            )
        }
        algorithm.stop()
    }

    fun notifyError(message: String, customReportParams: Pair<String, String>?) {
        // With no custom pair, the report map is null rather than empty.
        val methodReports = customReportParams?.let { mutableMapOf(it) }
        delegateReference?.get()?.didFail(this, Error(message))
        delegateReference?.get()?.detectionTrackingEvents(this, ActionState.ERROR, methodReports)
        // Unlike notifyDetected, this path does not call stop before finishing.
        finish()
    }

    /**
     * Detaches the watch listener before the shared cleanup runs.
     */
    override fun onCleanup(detectorAlgorithm: DetectorAlgorithm) {
        AdSdkCore.applicationContext?.run {
            Wearable.getMessageClient(this)
                .removeListener(watchMessageListener)
        }
        cleanUp()
    }

    override fun onDetected(detectorAlgorithm: DetectorAlgorithm, results: List<String>?) {
        notifyDetected(null)
    }

    /**
     * Only String errors are reported; any other error type is ignored.
     */
    override fun onError(detectorAlgorithm: DetectorAlgorithm, error: Any) {
        (error as? String)?.let { notifyError(it, null) }
    }

    /**
     * This and the lifecycle callbacks below only log to the delegate.
     */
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

}
