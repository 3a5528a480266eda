/*
 * Detects a shake from accelerometer readings: each sample is marked as above or below the
 * sensitivity and added to ShakeSampleQueue. When the queue reports shaking while the detector is
 * active, the listener is told once and detection stops. start registers for sensor updates and
 * stop unregisters them, while pause and resume only decide whether a detected shake is reported.
 */
package shake

import algorithm.DetectorAlgorithm
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.shake.ShakeSampleQueue
import detection.Detector
import logging.LogLevel
import logging.Logger
import java.lang.ref.WeakReference

class ShakeDetector(shakeDetectorSettings: ShakeDetectorSettings, appContext: Context?) :
        DetectorAlgorithm, SensorEventListener {
    companion object {
        private const val TAG = "ShakeAlgorithm"
        const val SENSITIVITY_LOW = 11
        const val SENSITIVITY_MEDIUM = 13
        const val SENSITIVITY_HIGH = 15
        private const val DEFAULT_SENSITIVITY = SENSITIVITY_MEDIUM
    }

    override var listener: WeakReference<Detector>? = null
    private var sensitivity = DEFAULT_SENSITIVITY
    private var active = false
    private var sensorManager: SensorManager? = null
    internal var accelerometer: Sensor? = null
    private val sampleQueue = ShakeSampleQueue(shakeDetectorSettings)

    init {
        // Null without a context or sensor service; start then finds no accelerometer and reports
        // onError.
        sensorManager = appContext?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    }

    fun setSensitivity(accelerationThreshold: Int) {
        sensitivity = accelerationThreshold
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // Accuracy changes are ignored
    }

    override fun onSensorChanged(event: SensorEvent) {
        val aboveThreshold = event.isAboveThreshold()

        sampleQueue.add(event.timestamp, aboveThreshold)

        // The queue is cleared even while paused, so a shake during a pause is discarded and not
        // reported on resume. An active detection calls stop, so each start yields at most one
        // report.
        if (sampleQueue.isShaking()) {
            sampleQueue.clear()
            if (active) {
                listener?.get()?.onDetected(this, null)
                Logger.log(LogLevel.d, TAG, "Detected")
                stop()
            }
        }
    }

    override fun pause() {
        active = false
        listener?.get()?.onPause(this)
    }

    override fun resume() {
        active = true
        listener?.get()?.onResume(this)
    }

    /**
     * Does nothing while already registered; stop resets accelerometer so that start can register
     * again.
     */
    override fun start() {
        if (accelerometer == null) {
            accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            accelerometer?.let {
                sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
                active = true
                listener?.get()?.onStart(this)
                Logger.log(LogLevel.d, TAG, "Started")
            } ?: run {
                listener?.get()?.onError(
                        this,
                        "Accelerometer cannot be initialized"
                )
            }
        }
    }

    override fun stop() {
        accelerometer?.let {
            sampleQueue.clear()
            sensorManager?.unregisterListener(this, it)
        }
        accelerometer = null
        active = false
        listener?.get()?.onStop(this)
        listener?.get()?.onCleanup(this)
    }

    /**
     * Squared magnitudes are compared to avoid a square root: readings (9, 9, 9) give 243 > 13² =
     * 169, so they count at medium sensitivity. The readings include gravity, about 9.81 m/s² at
     * rest, which is below the lowest setting of 11.
     */
    private fun SensorEvent.isAboveThreshold(): Boolean {
        // Needs the x, y and z acceleration values
        @Suppress("MagicNumber")
        return if (values.size < 3) false
        else values[0] * values[0] + values[1] * values[1] +
                values[2] * values[2] > sensitivity * sensitivity
    }
}
