/*
 * Tests WatchShakeDetector with a fake paired watch. A burst of accelerometer samples on the phone
 * must be reported as a detection, vibrate the phone and send start and stop messages to the
 * watch. An error message from the watch must be reported for this detector, while a message for
 * another detector is not. Wearable's node and sent lists are shared state: the first test adds
 * the watch and clears sent messages, and the teardown removes all nodes.
 */
package app.shake2

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.Vibrator
import app.permission.ParcelMarshaller
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.ShakeParams
import message.DetectorEventMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import shake.ShakeDetectorSettings
import tracking.RecordingTracker
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class WatchShakeDetectorTest {
    private val tracker = RecordingTracker()
    private val reports = tracker.reports
    /**
     * Stands in for a nearby watch node with the id "watch-1".
     */
    private val watch = object : Node {
        override val id = "watch-1"
        override val displayName = "Watch"
        override val isNearby = true
    }

    @After
    fun unpair() = Wearable.nodes.clear()

    private fun sentPaths(): List<String> {
        val deadline = System.currentTimeMillis() + 10_000
        // Messages are sent asynchronously, so the main looper is idled for up to 10 s until two
        // have been sent.
        while (Wearable.sent.size < 2 && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // Each entry joins the node id and the message path, for example "watch-1/start-detector".
        return Wearable.sent.map { "${it.first}${it.second}" }
    }

    @Test
    fun phoneShakeIsDetectedAndMirroredToTheWatch() {
        Wearable.nodes.add(watch)
        Wearable.sent.clear()
        val app = RuntimeEnvironment.getApplication()
        val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The detector needs an accelerometer registered with the shadow sensor manager to listen
        // to.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(accelerometer)
        val detector = WatchShakeDetector(MethodTypeData(ShakeParams(vibrate = true)), ShakeDetectorSettings.defaults())
        detector.delegateReference = WeakReference(tracker)
        detector.start()
        // Nine samples, 50 ms apart from 0 to 400 ms, each at 20 on the x axis. The timestamps are
        // in nanoseconds, which is why the milliseconds are multiplied by 1,000,000.
        for (ms in 0L..400L step 50) shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(ms * 1_000_000)
                .setValues(floatArrayOf(20f, 0f, 0f)).build()
        )
        assertEquals(listOf("start", "detect:0", "DETECTED:[shakeTimeOffset]", "stop"), reports)
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        // Sorted, because this check covers which messages were sent, not their order.
        assertEquals(listOf("watch-1/start-detector", "watch-1/stop-detector"), sentPaths().sorted())
    }

    @Test
    fun watchErrorForThisDetectorIsReported() {
        // Null params are enough here, because the watch messages are fed straight to the
        // listener.
        val detector = WatchShakeDetector(MethodTypeData(null), ShakeDetectorSettings.defaults())
        detector.delegateReference = WeakReference(tracker)
        // Builds a MessageEvent from the watch carrying the marshalled message, and hands it
        // straight to the detector's listener.
        fun fromWatch(path: String, message: DetectorEventMessage) = detector.watchMessageListener.onMessageReceived(
            object : MessageEvent {
                override val data = ParcelMarshaller.marshall(message)
                override val path = path
                override val sourceNodeId = "watch-1"
            })
        // This message names a different detector, so nothing is reported for it.
        fromWatch("/did-detect", DetectorEventMessage("SpeechDetector"))
        fromWatch("/on-error", DetectorEventMessage("ShakeDetector", "mic busy"))
        // The watch's error text is reported as a failure, followed by an error report.
        assertEquals(listOf("fail:mic busy", "ERROR:[aw_0_awz.wsdk]"), reports)
    }
}
