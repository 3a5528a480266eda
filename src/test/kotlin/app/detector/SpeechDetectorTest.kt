/*
 * Checks SpeechDetector against Robolectric's shadow speech recognizer and against messages from a
 * paired watch, reading the ordered reports that RecordingTracker collects. start builds a
 * detector from SpeechParams, hands it the tracker through a weak reference, starts it and idles
 * the main looper, so the recognizer exists before a test drives it. Each test then fires
 * recognizer results or errors, or delivers watch messages through watchMessageListener, and
 * compares the full report list. Wearable.nodes is shared between tests and is cleared after each
 * one.
 */
package app.detector

import android.os.Bundle
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import app.message.DetectorParams
import app.permission.ParcelMarshaller
import app.wear.messaging.DetectionMessage
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.obleno.interactivead.internal.model.KeywordContainer
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.internal.model.SpeechParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import tracking.RecordingTracker
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class SpeechDetectorTest {
    /**
     * The test holds this strong reference because the detector only gets it through a
     * WeakReference.
     */
    private val tracker = RecordingTracker()

    private fun start(params: SpeechParams) = SpeechDetector(MethodTypeData(params)).apply {
        delegateReference = WeakReference(tracker)
        start()
        // idle runs the work that start posted to the main looper, so the recognizer lookup below
        // finds this detector's recognizer.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * It looks up the most recently created recognizer on every call, so it follows the detector
     * of the current test.
     */
    private fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    @After
    fun unpair() = Wearable.nodes.clear()

    @Test
    fun spokenKeywordTriggersItsAction() {
        start(SpeechParams(multipleKeywords = listOf(KeywordContainer(2, listOf("yes"))), language = "fr_FR", vibrate = false))
        // The locale is given as fr_FR, and the test expects the hyphenated fr-FR in the
        // recognizer intent.
        assertEquals("fr-FR", recognizer().lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        // The result has the keyword in upper case among other words, yet a detection is expected.
        // The 2 in detect:2 is the id of the KeywordContainer holding "yes".
        recognizer().triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("Oh YES please"))
        })
        assertEquals(listOf("start", "detect:2", "DETECTED:[aw_0_awz.triggerKeyword]"), tracker.reports)
    }

    @Test
    fun aWatchMatchAfterThePhoneFailedNeitherReportsNorVibrates() {
        val detector = start(SpeechParams(triggerKeyword = listOf("yes")))
        // ERROR_NETWORK has the value 2, which is the number in the expected failure report.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        // A matching keyword arrives from watch-1 after the phone has already failed. The expected
        // reports still end with the error and gain no detection.
        detector.watchMessageListener.onMessageReceived(object : MessageEvent {
            override val data = ParcelMarshaller.marshall(DetectionMessage("SpeechDetector", speechStringList = listOf("yes")))
            override val path = "/did-detect"
            override val sourceNodeId = "watch-1"
        })
        assertEquals(listOf("start", "fail:SpeechRecognizer error number 2", "ERROR:null"), tracker.reports)
        // nor does the device vibrate for it
        assertEquals(0L, shadowOf(ads.core.AdSdkCore.applicationContext!!.getSystemService(android.os.Vibrator::class.java)).milliseconds)
    }

    @Test
    fun noSpeechOnPhoneAndNoMatchOnWatchIsNotDetected() {
        // A nearby node gives the detector a watch to send its start signal to.
        Wearable.nodes.add(object : Node {
            override val id = "watch-1"
            override val displayName = "Watch"
            override val isNearby = true
        })
        // Wearable.sent is shared state, so entries left from earlier runs are cleared before the
        // detector starts.
        Wearable.sent.clear()
        val detector = start(SpeechParams(triggerKeyword = listOf("yes"), silenceDuration = 4000))
        val deadline = System.currentTimeMillis() + 2000
        // The test polls for up to two seconds of wall time until the start message is sent.
        while (Wearable.sent.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // Each sent entry is a triple. Its second part is the message path and its third the
        // parcel bytes, read back here as DetectorParams.
        val startSignal = ParcelMarshaller.unmarshall(Wearable.sent.single().third, DetectorParams.CREATOR)
        // No language was given in SpeechParams, so the start signal is expected to carry en-US.
        assertEquals("/start-detector SpeechDetector en-US", "${Wearable.sent.single().second} ${startSignal.detectorName} ${startSignal.language}")
        detector.watchMessageListener.onMessageReceived(object : MessageEvent {
            override val data = ParcelMarshaller.marshall(DetectionMessage("SpeechDetector", speechStringList = listOf("no")))
            override val path = "/did-detect"
            override val sourceNodeId = "watch-1"
        })
        // The watch reported only "no", and the phone times out on silence. The expected result is
        // one NOT_DETECTED after ended and notDetected.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        assertEquals(listOf("start", "ended", "notDetected", "NOT_DETECTED:[aw_0_awz.wsdk]"), tracker.reports)
    }
}
