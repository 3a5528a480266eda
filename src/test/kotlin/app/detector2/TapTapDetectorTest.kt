/*
 * Sends synthetic accelerometer events through Robolectric's shadow SensorManager to a
 * TapTapDetector and checks the reports its tracker records. The accelerometer is registered
 * before the detector starts, and each event's timestamp is built in nanoseconds from the
 * milliseconds the test passes in. Spikes at 10 ms and 900 ms, 890 ms apart, produce no detection.
 * A third spike at 1200 ms, 300 ms after the previous one, produces a detection and then stop.
 */
package app.detector2

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Vibrator
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.TapTapParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import tracking.RecordingTracker
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class TapTapDetectorTest {
    @Test
    fun twoTapsCloseTogetherAreDetected() {
        val tracker = RecordingTracker()
        val reports = tracker.reports
        val app = RuntimeEnvironment.getApplication()
        val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The shadow manager only knows sensors added to it, so the accelerometer must be added
        // before start registers a listener.
        shadowOf(sensorManager).addSensor(accelerometer)
        val detector = TapTapDetector(MethodTypeData(TapTapParams(vibrate = false)))
        detector.delegateReference = WeakReference(tracker)
        detector.start()
        // Sensor timestamps are in nanoseconds, hence ms × 1_000_000. The values are x, y and z,
        // and only z varies around 9.8.
        fun send(ms: Long, z: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(ms * 1_000_000)
                .setValues(floatArrayOf(0f, 0f, z)).build()
        )
        // A tap and its settling 10 ms later, then a second tap too late to pair with it
        listOf(0L to 9.8f, 10L to 16f, 20L to 9.8f, 900L to 16f, 910L to 9.8f).forEach { send(it.first, it.second) }
        assertEquals(listOf("start"), reports)
        // This spike comes 300 ms after the one at 900 ms.
        send(1200L, 16f)
        assertEquals(listOf("start", "detect:0", "DETECTED:[tapTapTimeOffset]", "stop"), reports)
        // With vibrate = false, the shadow vibrator must not be vibrating after the detection.
        assertFalse(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
    }
}
