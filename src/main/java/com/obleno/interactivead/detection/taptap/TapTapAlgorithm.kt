/*
 * Registers for the default accelerometer on start and turns changes in each sample's magnitude
 * into tap candidates. It reports lifecycle and detection to the weakly held Detector. stop
 * unregisters the sensor and clears all tap state, while pause only stops counting taps.
 */
package com.obleno.interactivead.detection.taptap

import algorithm.DetectorAlgorithm
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import detection.Detector
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Detects two taps on the device: a tap is a jump of the acceleration magnitude between two
 * samples, and a second tap 80 to 500 ms after the first is a double tap. It reports one double
 * tap per start() and then stops itself.
 */
class TapTapAlgorithm(appContext: Context?) : DetectorAlgorithm, SensorEventListener {
    companion object {
        /**
         * A tap is a change of at least 4 m/s² in acceleration magnitude between consecutive
         * samples.
         */
        private const val TAP_JUMP = 4f
        /**
         * Event timestamps are in nanoseconds, so 80_000_000 is 80 ms.
         */
        private const val MIN_TAP_GAP_NANOS = 80_000_000L
        private const val MAX_TAP_GAP_NANOS = 500_000_000L
    }

    override var listener: WeakReference<Detector>? = null
    private val sensorManager = appContext?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private var accelerometer: Sensor? = null
    private var active = false
    private var lastMagnitude: Float? = null
    private var lastTapNanos: Long? = null

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val magnitude = sqrt(x * x + y * y + z * z)
        // The first sample after a reset has no previous magnitude, so its jump is 0 and it cannot
        // count as a tap.
        val jump = lastMagnitude?.let { abs(magnitude - it) } ?: 0f
        // The magnitude is stored even while inactive, so the first sample after resume is
        // compared with a recent value.
        lastMagnitude = magnitude
        if (!active || jump < TAP_JUMP) return
        // Worked example with a first tap at 1.00 s. A jump at 1.05 s (gap 50 ms) is ignored and
        // keeps the first tap time. A jump at 1.30 s (gap 300 ms) reports a double tap. A jump at
        // 1.70 s (gap 700 ms) becomes the new first tap.
        val gap = lastTapNanos?.let { event.timestamp - it }
        when {
            gap != null && gap < MIN_TAP_GAP_NANOS -> return // the same tap still shaking
            gap != null && gap <= MAX_TAP_GAP_NANOS -> {
                listener?.get()?.onDetected(this, null)
                stop()
            }
            else -> lastTapNanos = event.timestamp
        }
    }

    override fun start() {
        // A non-null sensor means the detector is already started, so a second start does nothing.
        if (accelerometer != null) return
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // onError is sent when either the sensor service or the accelerometer is unavailable.
        accelerometer?.let {
            sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_FASTEST)
            active = true
            listener?.get()?.onStart(this)
        } ?: listener?.get()?.onError(this, "Accelerometer cannot be initialized")
    }

    override fun stop() {
        accelerometer?.let { sensorManager?.unregisterListener(this, it) }
        accelerometer = null
        active = false
        // Resetting the magnitude makes the first sample after the next start a zero jump.
        lastMagnitude = null
        lastTapNanos = null
        listener?.get()?.onStop(this)
        listener?.get()?.onCleanup(this)
    }

    override fun pause() {
        active = false
        // Clearing the first tap stops a tap made before the pause from pairing with one made
        // after it.
        lastTapNanos = null
        listener?.get()?.onPause(this)
    }

    override fun resume() {
        active = true
        listener?.get()?.onResume(this)
    }
}
