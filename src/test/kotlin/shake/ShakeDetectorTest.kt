/*
 * Runs ShakeDetector on an accelerometer added to the SensorManager shadow, feeding synthetic
 * readings and recording each Detector callback as a string in events. One test checks that weak
 * readings and readings sent while paused give nothing. It also checks that a held shake after
 * resume is detected once, after which the detector stops, cleans up and unregisters. The other
 * checks that starting without an accelerometer reports an error.
 */
package shake

import algorithm.DetectorAlgorithm
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import detection.Detector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class ShakeDetectorTest {
    private val events = mutableListOf<String>()
    /**
     * The detector gets this only through a WeakReference; the test's field keeps it reachable.
     */
    private val recorder = object : Detector {
        override fun onStart(detectorAlgorithm: DetectorAlgorithm) { events += "start" }
        override fun onStop(detectorAlgorithm: DetectorAlgorithm) { events += "stop" }
        override fun onPause(detectorAlgorithm: DetectorAlgorithm) { events += "pause" }
        override fun onResume(detectorAlgorithm: DetectorAlgorithm) { events += "resume" }
        override fun onCleanup(detectorAlgorithm: DetectorAlgorithm) { events += "cleanup" }
        override fun onDetected(detectorAlgorithm: DetectorAlgorithm, bubbles: List<String>?) { events += "detected" }
        override fun onError(detectorAlgorithm: DetectorAlgorithm, e: Any) { events += "error:$e" }
    }

    @Test
    fun sustainedShakeIsDetectedOnceAndStopsTheSensor() {
        val app = RuntimeEnvironment.getApplication()
        val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(accelerometer)
        val detector = ShakeDetector(ShakeDetectorSettings.defaults(), app)
        detector.listener = WeakReference(recorder)
        detector.start()
        // Sends one reading with the given x acceleration; timestamps are in nanoseconds, so ms 50
        // becomes 50 000 000.
        fun send(ms: Long, x: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(ms * 1_000_000)
                .setValues(floatArrayOf(x, 0f, 0f)).build()
        )
        // Weak movement (below 13 m/s²) over a long window is no shake
        for (ms in 0L..400L step 50) send(ms, 9f)
        // A pause drops a shake made meanwhile; after resume a held shake is detected once
        detector.pause()
        for (ms in 1000L..1400L step 50) send(ms, 20f)
        detector.resume()
        // Nine readings at 20 m/s² over 400 ms yield a single detected entry, followed by stop and
        // cleanup.
        for (ms in 2000L..2400L step 50) send(ms, 20f)
        assertEquals(listOf("start", "pause", "resume", "detected", "stop", "cleanup"), events)
        // The detector itself is the sensor listener, and it is no longer registered after
        // stopping.
        assertFalse(shadowOf(sensorManager).hasListener(detector))
    }

    @Test
    fun missingAccelerometerIsReportedAsError() {
        val detector = ShakeDetector(ShakeDetectorSettings.defaults(), RuntimeEnvironment.getApplication())
        detector.listener = WeakReference(recorder)
        detector.start()
        // No accelerometer was added to the shadow, so start reports only this error, with no
        // start event.
        assertEquals(listOf("error:Accelerometer cannot be initialized"), events)
    }
}
