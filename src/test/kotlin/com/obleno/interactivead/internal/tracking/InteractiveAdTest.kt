/*
 * Each test serves a creative JSON, made of a detector and numbered actions, from a local mock
 * server and inserts a fake ad into an AdManager driven by a fake player. It then triggers the
 * detector through Robolectric shadows (accelerometer, speech recognizer, watch message or dialog
 * buttons) and compares the tracking paths the server received. Shared state is the creative
 * string the dispatcher returns, the hits list it appends to, and the captured player listener
 * that tests use to end ads. play must run before any detector input, because the tracker and its
 * sensor or recognizer exist only once the module has created them.
 */
package com.obleno.interactivead.internal.tracking

import action.DownloadCompleteReceiver
import adbase.AdFormat
import ads.module.ModuleAd
import ads.module.ModuleEventBroadcaster
import ads.vast.Creative
import ads.vast.InlineAd
import ads.vast.Linear
import ads.vast.MediaFiles
import android.Manifest
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.Vibrator
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.admanager.AdManager
import app.detector.SpeechDetector
import app.permission.ParcelMarshaller
import app.util.AdPlayer
import app.wear.messaging.DetectionMessage
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.obleno.interactivead.internal.action.PermissionActivity
import com.renvolia.templateapp.MainActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/** An ad whose media files name an interactive creative, played from the app's start through the ad SDK. */
@RunWith(RobolectricTestRunner::class)
class InteractiveAdTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read by the dispatcher on every /creative request, so play sets it before inserting the ad
     * that fetches it.
     */
    private var creative = ""
    /**
     * Written on the server's dispatcher thread and read on the test thread.
     */
    private val hits = CopyOnWriteArrayList<String>()
    /**
     * Every path other than /creative is recorded as a tracking hit and answered with an empty
     * 200.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/creative") MockResponse().setBody(creative) else MockResponse().also { hits += request.path!! }
        }
        // Port 0 lets the system pick a free port on the loopback address.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    /**
     * The base URL ends in a slash, so tracking URLs below are written as ${u} followed by the
     * path.
     */
    private val u = server.url("/").toString()
    /**
     * Captured when the manager registers with the fake player; tests call onEnded on it to end
     * the current ad.
     */
    private var playerListener: AdPlayer.AdPlayerListener? = null
    /**
     * Lazy, so the main activity is set up only when a test first needs it. manager reads it
     * first, so the activity exists before the AdManager is created.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val manager by lazy {
        main
        // The fake player reports 30 s for both time and duration, full volume and PLAYING; every
        // other call answers null or a primitive default.
        AdManager().also { ModuleEventBroadcaster.adBaseManagerCreatedWith(it) }.apply { activate(fake<AdPlayer> { name, args ->
            when (name) {
                "addListener" -> { playerListener = args!![0] as AdPlayer.AdPlayerListener; null }
                "getCurrentTime", "getDuration" -> 30.0
                "getVolume" -> 1f
                "status" -> AdPlayer.Status.PLAYING
                else -> null
            }
        }) }
    }
    /**
     * Gives each played ad a distinct id, so a test that plays several ads never picks up an
     * earlier ad's tracker.
     */
    private var ads = 0

    @After
    fun stop() = server.shutdown()

    /**
     * Builds a dynamic proxy for interface T that routes each call to answer by method name.
     * reified lets T's class be used without a Class argument. The default comes from a fresh
     * one-element array of the primitive type, which holds that type's zero, such as 0 or false.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>?) -> Any?) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, m, args ->
            // A primitive member the fake does not answer gets its type's default value.
            answer(m.name, args) ?: m.returnType.takeIf { it.isPrimitive && it != Void.TYPE }
                ?.let { java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(it, 1), 0) }
        } as T

    /**
     * Polls for at most 5 s, idling the main looper between checks. It returns on timeout without
     * failing, so the caller's next assertion reports the problem.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
    }

    /** Plays an ad with [detector] and [actions] in its creative until its tracker runs. */
    private fun play(detector: String, actions: String): InteractiveAdTracker {
        // detector and actions are inserted into the JSON as they are, so each argument must
        // itself be valid JSON.
        creative = """{"detector":$detector,"actions":$actions}"""
        val id = "ad${ads++}"
        // The only interactive creative file is the mock server's /creative path.
        val files = MediaFiles(interactiveCreativeFileList = mutableListOf("${u}creative"))
        // The manager queries the ad through these method names. Empty tracking, impression and
        // verification lists mean the server's hits come only from the creative's own URLs.
        manager.insertAd(fake<ModuleAd> { name, _ ->
            when (name) {
                "getId" -> id
                "getAdFormat" -> AdFormat.NORMAL
                "apparentAdType", "getAdType" -> InlineAd.AdType.AUDIO
                "getDuration" -> 30.0
                "getSelectedCreativeForMediaUrl" -> Creative(linear = Linear(mediaFiles = files))
                "trackingEvents", "impressions", "getAllVastVerifications" -> mutableListOf<Any>()
                else -> null
            }
        }, 30.0, null, false)
        // The module registers a tracker under the ad's id. The extra idle runs whatever it posted
        // to the main thread before the test drives the detector.
        await { InteractiveAdModule.trackers[id] != null }
        shadowOf(Looper.getMainLooper()).idle()
        return InteractiveAdModule.trackers[id]!!
    }

    /**
     * Waits until at least as many hits as expected arrive, then waits 100 ms more so that extra
     * hits would also show. The comparison ignores order and masks timing values, so /tap?ms=137
     * becomes /tap?ms=N.
     */
    private fun awaitHits(vararg expected: String) {
        await { hits.size >= expected.size }
        Thread.sleep(100)
        assertEquals(expected.sorted(), hits.map { it.replace(Regex("ms=\\d+"), "ms=N") }.sorted())
    }

    /**
     * Adds an accelerometer to the shadow sensor manager and returns a sender that takes
     * milliseconds and an x value. Timestamps are converted to nanoseconds, so 200 ms is sent as
     * 200,000,000.
     */
    private fun accelerometer(): (Long, Float) -> Unit {
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { sensors.addSensor(it) }
        return { ms, x -> sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
            .setTimestamp(ms * 1_000_000).setValues(floatArrayOf(x, 0f, 0f)).build()) }
    }

    @Test
    fun tapTapPlacesTheCall() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val send = accelerometer()
        play("""{"type":"TAP_TAP","params":{"vibrate":false},"trackingEvents":{"STARTED":["${u}start"],"DETECTED":["${u}tap?ms=[tapTapTimeOffset]"]}}""",
            """{"0":{"type":"CALL","params":{"number":"+4930123456","directCall":true},"trackingEvents":{"STARTED":["${u}call?t=[ADPLAYHEAD]"]}}}""")
        // Two spikes above the resting 9.8, at 10 ms and at 200 ms, make up the double tap.
        listOf(0L to 9.8f, 10L to 16f, 20L to 9.8f, 200L to 16f).forEach { send(it.first, it.second) }
        // With directCall set and CALL_PHONE granted, the action starts an activity whose data is
        // a tel: URI of the number.
        assertEquals("tel:+4930123456", shadowOf(app).nextStartedActivity.data.toString())
        // The [ADPLAYHEAD] macro is filled with the fake player's 30 s as 00:00:30.000,
        // URL-encoded.
        awaitHits("/call?t=00%3A00%3A30.000", "/start", "/tap?ms=N")
    }

    @Test
    fun shakeDownloadsTheImageAndAnotherDownloadLeavesItsReceiver() {
        val send = accelerometer()
        play("""{"type":"SHAKE","params":{"vibrate":false},"trackingEvents":{"DETECTED":["${u}shake"]}}""",
            """{"0":{"type":"DOWNLOAD_IMAGE_FILE","params":{"imageUrl":"${u}coupon.png"},"trackingEvents":{"STARTED":["${u}image"],"FAILED":["${u}failed"]}}}""")
        // Nine readings of 20, sent every 50 ms from 0 to 400 ms, make up the shake.
        for (ms in 0L..400L step 50) send(ms, 20f)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The first request queued on the shadow download manager fetches the image URL.
        assertEquals("${u}coupon.png", shadowOf(downloads.getRequest(0)).uri.toString())
        // With vibrate set to false, detection does not vibrate the device.
        assertFalse(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        // Another app's download completes first; this one's completion still counts
        for (id in listOf(99L, 0L)) app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Both STARTED and FAILED of the image action are expected once download 0 completes.
        awaitHits("/shake", "/image", "/failed")
    }

    @Test
    fun keywordHeardOnTheWatchNavigatesAndTheRecognizerIsReleased() {
        // With checkActivities on, starting an activity that no app handles throws, and NAVIGATE
        // is expected to report this as its ERROR event.
        shadowOf(app).checkActivities(true)
        // The keyword entry has id 2, and the action keyed "2" is the one that runs.
        val tracker = play("""{"type":"SPEECH","params":{"language":"fr_FR","multipleKeywords":[{"id":2,"triggerKeyword":["yes"]}],"vibrate":false},
            "trackingEvents":{"DETECTED":["${u}heard?kw=[aw_0_awz.triggerKeyword]&watch=[aw_0_awz.wsdk]"]}}""",
            """{"2":{"type":"NAVIGATE","params":{"query":"coffee"},"trackingEvents":{"ERROR":["${u}no-maps"]}}}""")
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // The language fr_FR reaches the recognizer as the tag fr-FR.
        assertEquals("fr-FR", recognizer.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        val heard = object : MessageEvent {
            // "Oh yes" contains the trigger keyword yes.
            override val data = ParcelMarshaller.marshall(DetectionMessage("SpeechDetector", speechStringList = listOf("Oh yes")))
            override val path = "/did-detect"
            override val sourceNodeId = "watch-1"
        }
        // The message is delivered straight to the detector's watch listener.
        val watch = (tracker.detector as SpeechDetector).watchMessageListener
        watch.onMessageReceived(heard)
        // No app takes the map intent: ERROR, not an exception
        awaitHits("/heard?kw=yes&watch=1", "/no-maps")
        // After a detection, the recognizer is destroyed and the watch listener leaves Wearable's
        // listeners.
        assertTrue(recognizer.isDestroyed)
        assertFalse(watch in Wearable.listeners)
    }

    @Test
    fun speechErrorCallsTheDetectorsUrlsOnly() {
        play("""{"type":"SPEECH","params":{"triggerKeyword":["yes"],"vibrate":false},"trackingEvents":{"ERROR":["${u}speech-error"]}}""",
            """{"0":{"type":"NAVIGATE","params":{"query":"coffee"},"trackingEvents":{"ERROR":["${u}no-maps"]}}}""")
        // A network error hits only the detector's ERROR URL; NAVIGATE never starts, so /no-maps
        // is absent.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        awaitHits("/speech-error")
    }

    @Test
    fun notificationButtonsPickTheirActions() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Registers an activity for the pkpass MIME type over http, so DOWNLOAD_PASS_FILE has an
        // app to present the pass.
        val pass = ComponentName("com.wallet", "com.wallet.Pass")
        shadowOf(app.packageManager).addActivityIfNotPresent(pass)
        shadowOf(app.packageManager).addIntentFilterForActivity(pass, IntentFilter(Intent.ACTION_VIEW, "application/vnd.apple.pkpass").apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http")
        })
        // Buttons map to actions by position: Allow to "0", Pass to "1", Listen to "2" and Save to
        // "3".
        val detector = """{"type":"IN_APP_NOTIFICATION","params":{"title":"Hungry?","buttons":["Allow","Pass","Listen","Save"]}}"""
        val actions = """{"0":{"type":"PERMISSION","params":{"list":["camera"]},"trackingEvents":{"GRANTED":["${u}granted"],"ERROR":["${u}perm-error"]}},
            "1":{"type":"DOWNLOAD_PASS_FILE","params":{"passFileUrl":"${u}c.pkpass","passMimeType":"application/vnd.apple.pkpass"},
                 "trackingEvents":{"PRESENTED":["${u}presented"]},"notifications":{"PRESENTED":{"title":"Coupon","text":"In your wallet"}}},
            "2":{"type":"PLAY_MEDIA_FILE","params":{"mediaFileDuration":15},"trackingEvents":{"EXTENDED":["${u}extended"]}},
            "3":{"type":"DOWNLOAD_IMAGE_FILE","params":{"imageUrl":""},"trackingEvents":{"ERROR":["${u}image-error"]}}}"""
        // Collects every Button in the view tree, depth first.
        fun buttons(v: View): List<Button> = if (v is Button) listOf(v) else
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { buttons(g.getChildAt(it)) } } ?: emptyList()
        // Allow is pressed twice: the first run goes through the permission request, and the
        // second finds the camera already granted. Each ad is ended through the player listener.
        for ((i, label) in listOf("Allow", "Allow", "Pass", "Listen", "Save").withIndex()) {
            play(detector, actions)
            buttons(ShadowDialog.getLatestDialog().window!!.decorView).single { it.text == label }.performClick()
            if (i == 0) {
                // Never asked before: the system asks, not the settings screen; the next time it is granted already
                val asking = Robolectric.buildActivity(PermissionActivity::class.java).setup()
                val request = shadowOf(asking.get()).lastRequestedPermission
                asking.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
                shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
                asking.destroy()
                // Brings the main activity back to the foreground after the permission screen and
                // before the ad is ended.
                main.pause().resume()
            }
            playerListener!!.onEnded()
        }
        // An ad that ends unanswered takes its notification away
        play(detector, actions)
        playerListener!!.onEnded()
        // Ending this last ad closes its dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The list holds a single /granted even though Allow was pressed twice. /image-error comes
        // from the empty imageUrl.
        awaitHits("/granted", "/presented", "/extended", "/image-error")
        // The only notification still posted is the pass action's PRESENTED one, titled Coupon.
        assertEquals("Coupon", shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
            .extras.getString("android.title"))
        // No DownloadCompleteReceiver is left registered once all the ads have ended.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is DownloadCompleteReceiver })
    }
}
