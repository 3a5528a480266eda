package ad.player

import ad.manager.playback.ExtendedPlayerListener
import ad.manager.playback.PlayHeadListener
import ads.util.TimeUtils
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.adplayer.InternalAdPlayer
import app.download.PodcastAdPlaybackHandler
import app.rad.events.RadController
import app.rad.events.RadEvent
import app.rad.events.RadEventStore
import app.rad.events.SessionManager
import app.util.AdPlayer
import app.util.AppState
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays ad URLs on its main [player], and an extended ad on [extendedPlayer]. It reports the play head, pauses,
 * resumes, ends and errors of the URL it plays to its [listeners], and stores the RAD events of that URL in the
 * RAD store as the play head reaches them; creating it starts the RAD store with its upload and flush.
 */
class AdPlaybackController(val player: AdPlayer, val extendedPlayer: AdPlayer = InternalAdPlayer()) {

    interface Listener {
        fun onError(controller: AdPlaybackController, error: Error)
        fun didPausePlayingUrl(controller: AdPlaybackController, url: Uri)
        fun didResumePlayingUrl(controller: AdPlaybackController, url: Uri)
        fun didFinishPlayingUrl(controller: AdPlaybackController, url: Uri)
        fun onPlayHeadReport(controller: AdPlaybackController, currentTime: Double, duration: Double)
    }

    val listeners = CopyOnWriteArrayList<Listener>()
    var adBreakManager: PodcastAdPlaybackHandler? = null
    var isPlayingExtendedAd = false
    /** The URL the main player plays. */
    var latestUri: Uri? = null

    // The players keep their listeners weakly, so they are held here.
    private val playHeadListener = PlayHeadListener(this)
    private val extendedPlayerListener = ExtendedPlayerListener(this)
    private val handler = Handler(Looper.getMainLooper())
    private val playHeadMonitor = object : Runnable {
        override fun run() {
            update()
            handler.postDelayed(this, PLAY_HEAD_PERIOD)
        }
    }
    /** RAD events of the playing URL that the play head has not reached, with their tracking URLs. */
    private val pendingRadEvents = mutableListOf<Pair<RadEvent, List<String>>>()

    init {
        player.addListener(playHeadListener)
        extendedPlayer.addListener(extendedPlayerListener)
        RadController.start(AppState.context)
    }

    /** Plays [uri] on the main player in place of what it played. */
    fun play(uri: Uri) {
        latestUri = uri
        pendingRadEvents.clear()
        player.load(uri.toString())
        player.play()
    }

    /** Reports the play head and stores the RAD events it has reached. */
    fun update() {
        val time = player.currentTime
        listeners.forEach { it.onPlayHeadReport(this, time, player.duration ?: 0.0) }
        val reached = pendingRadEvents.filter { it.first.eventTime <= time }
        pendingRadEvents.removeAll(reached)
        for ((event, trackingUrls) in reached) {
            event.triggerTimeStamp = Date()
            trackingUrls.forEach { RadEventStore.storeEvent(it, event.sessionId, event.copy(trackingUrl = it)) }
        }
    }

    fun startMonitoringPlayHead() {
        handler.removeCallbacks(playHeadMonitor)
        handler.post(playHeadMonitor)
    }

    fun stopMonitoringPlayHead() = handler.removeCallbacks(playHeadMonitor)

    /** The URL has played to its end: RAD events it did not reach are dropped. */
    fun onEndPlayback() = pendingRadEvents.clear()

    /**
     * Takes the RAD data of the URL [uri] ({"remoteAudioData": {"trackingUrls": [..], "events": [{"eventTime":
     * "HH:MM:SS.mmm", ..}], and top-level params such as "podcastId"}}) and holds its events, in the podcast's
     * listening session, until the play head reaches them.
     */
    fun onRadMetadata(uri: String, value: String) {
        val rad = try {
            JSONObject(value).getJSONObject("remoteAudioData")
        } catch (e: JSONException) {
            return
        }
        val urls = rad.optJSONArray("trackingUrls")?.let { array -> List(array.length()) { array.getString(it) } }.orEmpty()
        val events = rad.optJSONArray("events") ?: return
        val topParams = rad.keys().asSequence().filter { it != "trackingUrls" && it != "events" }.associateWith { rad.get(it) }
        SessionManager.getSession(rad.optString("podcastId", uri)) { sessionId ->
            handler.post {
                for (i in 0 until events.length()) {
                    val event = events.getJSONObject(i)
                    val time = event.optString("eventTime")
                    val params = event.keys().asSequence().filter { it != "eventTime" }.associateWith { event.get(it) }
                    val eventTime = TimeUtils.toTimeInSeconds(time) ?: continue
                    pendingRadEvents += RadEvent(eventTime, time, topParams, params, sessionId = sessionId) to urls
                }
            }
        }
    }

    companion object {
        private const val PLAY_HEAD_PERIOD = 250L // ms
    }
}
