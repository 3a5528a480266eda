package detection

import ads.core.AdSdkCore
import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import app.wear.messaging.WearMessenger
import com.google.android.gms.wearable.Node
import com.obleno.interactivead.internal.model.MethodTypeData
import tracking.AdActionTracker
import java.lang.ref.WeakReference

/**
 * A detector of an interactive ad. It reports to a weakly held delegate and mirrors its state to a
 * paired watch through [watchMessageSender]. [timer] runs from its creation.
 */
abstract class BaseDetector {
    abstract val methodTypeData: MethodTypeData
    abstract var initialInactivityTime: Double?
    abstract var defaultExtendableTime: Double

    var delegateReference: WeakReference<AdActionTracker>? = null
    var watchMessageSender: WearMessenger? = AdSdkCore.applicationContext?.let { WearMessenger(it) }
    /** The watches connected when the detection started; null when they could not be had. */
    var connectedNodes: List<Node>? = null
    val timer = ElapsedTimer()

    abstract fun start()
    abstract fun stop()
    abstract fun pause()
    abstract fun resume()

    /**
     * Ends the detection; nothing is reported after it, and the detector lets go of its recognizer,
     * sensor and watch listener. A detector without a delegate has already ended.
     */
    fun finish() {
        if (delegateReference == null) return
        cleanUp()
        stop()
    }

    open fun cleanUp() {
        delegateReference = null
    }

    companion object {
        private const val VIBRATION_MILLIS = 200L

        fun vibrateOnce() {
            val vibrator = AdSdkCore.applicationContext?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.vibrate(VibrationEffect.createOneShot(VIBRATION_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }
}
