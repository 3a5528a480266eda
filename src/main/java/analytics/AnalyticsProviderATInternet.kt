/*
 * Forwards app analytics events to the AT Internet tracker, covering page views and live and
 * on-demand audio playback. Assigning config runs init, which on the main dispatcher fetches the
 * default tracker, applies every config entry, and adds a media player whose id may come from the
 * config. sendEvent routes each event type to a helper. The play helpers create the audio object
 * kept in liveAudio or odAudio, and the pause, resume and stop helpers act on that stored object.
 * Calls made before init's coroutine has set the fields reach null references through safe calls,
 * so nothing is sent.
 */
package analytics

import com.atinternet.tracker.ATInternet
import com.atinternet.tracker.Audio
import com.atinternet.tracker.LiveAudio
import com.atinternet.tracker.MediaPlayer
import com.atinternet.tracker.RichMedia
import com.atinternet.tracker.Tracker
import analytics.AnalyticEvent.EventKey
import analytics.AnalyticEvent.EventType
import analytics.AnalyticEvent.EventTypeBase
import analytics.AnalyticEvent.ParameterKey
import analytics.AnalyticEvent.ValueKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger

/**
 * ATI analytics provider contains a inner enum of the allowed parameters for this provider
 */
class AnalyticsProviderATInternet : AnalyticsProvider<AnalyticsConfig>(){

    /**
     * Config key whose value, an Int or a numeric String, becomes the media player's id.
     */
    companion object{
        const val PLAYER_ID = "player_id"
    }

    private var tracker : Tracker? = null
    /**
     * Set by init. While it is null, both play helpers skip their whole body, so no audio object
     * is created.
     */
    private var mediaTracker : MediaPlayer? = null

    /**
     * Replaced on each STREAM_START. Stream pause, resume and stop act on whichever object was
     * stored last.
     */
    private var liveAudio : LiveAudio? = null
    /**
     * Replaced on each PODCAST_START. Podcast pause, resume and stop act on whichever object was
     * stored last.
     */
    private var odAudio : Audio? = null

    /**
     * The setter runs init on every assignment. The initial default value does not go through the
     * setter, so init first runs when config is assigned.
     */
    override var config: AnalyticsConfig = AnalyticsConfig.defaultConfig
    set(value) {
        field = value
        init(value)
    }

    private fun init(config:AnalyticsConfig){
        Logger.d(this,"init")
        // Each init starts a new coroutine on the main dispatcher, so the setter returns before
        // the tracker fields are filled in.
        CoroutineScope(Dispatchers.Main).launch {
            tracker = ATInternet.getInstance().defaultTracker
            tracker?.let {
                // Every entry is passed to setConfig, the player_id entry included. The callback
                // only logs that the key was updated.
                config.values.forEach {
                    tracker?.setConfig(it.key, it.value) {
                        Logger.d(this@AnalyticsProviderATInternet, "ATI Tracker ${it.key} is now updated")
                    }
                }
                // The tracker context is changed only when logging is enabled; otherwise the level
                // is left untouched.
                if (config.loggingEnabled){
                    tracker?.Context()?.level2 = 2
                }
                // set up player id
                mediaTracker = tracker?.Players()?.add()
                // An Int is used directly. A String is parsed: "12" becomes 12, while "abc" logs a
                // warning and leaves the id unchanged. Values of other types are ignored.
                config.values[PLAYER_ID]?.let {
                    // try as int
                    if (it is Int){
                        mediaTracker?.playerId = it
                    }
                    // or try as string
                    else if (it is String){
                        it.toIntOrNull()?.let { id ->
                            mediaTracker?.playerId = id
                        } ?: run { Logger.w(this@AnalyticsProviderATInternet, "Could not parse player id") }
                    }
                }
            }
        }
    }

    override val name = "atInternet"
    override fun clearDown() {

    }

    /**
     * Handles nine event types; any other type does nothing. From values only SCREEN_NAME is read;
     * every other input comes from mappedParams under the AnalyticsParameter names.
     */
    override fun sendEvent(eventName:String,eventType: EventTypeBase, values: HashMap<ValueKey, String>, mappedParams: HashMap<String, String>) {
        // handle page event
        if (eventType == EventType.PAGE_VIEW){
            // The screen name is null when values has no SCREEN_NAME entry, and it is passed on as
            // is.
            sendScreenView(values[EventKey.SCREEN_NAME],mappedParams)
        }
        // handle stream events
        // start
        else if (eventType == EventType.STREAM_START){
            // The id is null when mappedParams has no live_audio_id entry.
            sendLiveAudioPlay(mappedParams[AnalyticsParameter.LIVE_AUDIO_ID.parameterName],mappedParams)
        }
        // stop
        else if (eventType == EventType.STREAM_STOP){
            sendLiveAudioStop()
        }
        // pause
        else if (eventType == EventType.STREAM_PAUSE){
            sendLiveAudioPause()
        }
        // resume
        else if (eventType == EventType.STREAM_RESUME){
            sendLiveAudioResume()
        }
        // handle podcast events
        // start
        else if (eventType == EventType.PODCAST_START){
            sendODAudioPlay(mappedParams[AnalyticsParameter.OD_AUDIO_ID.parameterName],mappedParams[AnalyticsParameter.OD_AUDIO_DURATION.parameterName],mappedParams)
        }
        // stop
        else if (eventType == EventType.PODCAST_STOP){
            sendODAudioStop()
        }
        // pause
        else if (eventType == EventType.PODCAST_PAUSE){
            sendODAudioPause()
        }
        // resume
        else if (eventType == EventType.PODCAST_RESUME){
            sendODAudioResume()
        }
    }

    private fun sendScreenView(pageName:String?,mappedParams: HashMap<String, String>){
        Logger.d(this,"sendScreenViewEvent pageName: $pageName mappedParams:$mappedParams")
        // Exceptions are caught and logged here, so a tracker failure never reaches the caller of
        // sendEvent.
        try {
            tracker?.Screens()?.add(pageName)?.sendView()
        }
        catch (exc:Exception){
            Logger.w(this,exc,"Unable to send Screen View Event")
        }
    }

    // LIVE AUDIO EVENTS
    private fun sendLiveAudioPlay(id:String?,mappedParams: HashMap<String, String>){
        Logger.d(this,"sendLiveAudioPlayEvent id: $id mappedParams:$mappedParams")
        try {
            // If init has not yet set mediaTracker, nothing is sent and liveAudio keeps its
            // earlier value.
            mediaTracker?.let { mediaPlayer ->
                mediaPlayer.LiveAudios().removeAll()
                liveAudio = mediaPlayer.LiveAudios().add(id)
                // A missing theme is sent as an empty string rather than left unset.
                liveAudio?.mediaTheme1 = mappedParams[AnalyticsParameter.MEDIA_THEME_ONE.parameterName] ?: ""
                liveAudio?.mediaTheme2 = mappedParams[AnalyticsParameter.MEDIA_THEME_TWO.parameterName] ?: ""
                liveAudio?.mediaTheme3 = mappedParams[AnalyticsParameter.MEDIA_THEME_THREE.parameterName] ?: ""
                // The level is set only when the entry exists and parses as an Int. For example,
                // "5" becomes 5, while "x" logs a warning and leaves the level at its default.
                mappedParams[AnalyticsParameter.MEDIA_LEVEL_TWO.parameterName]?.let { levelText ->
                    levelText.toIntOrNull()?.let { levelNumber ->
                        liveAudio?.mediaLevel2 = levelNumber
                    } ?: run{
                        Logger.w(this,"Could not parse media level two id")
                    }
                }
                // Only the exact strings "live" and "clip" set a broadcast mode. A missing or
                // different value leaves it unset.
                when(mappedParams[AnalyticsParameter.BROADCAST_MODE.parameterName]){
                    "live" -> {
                        liveAudio?.broadcastMode = RichMedia.BroadcastMode.Live
                    }
                    "clip" -> {
                        liveAudio?.broadcastMode = RichMedia.BroadcastMode.Clip
                    }
                }
                liveAudio?.sendPlay()
            }
        }
        catch (exc:Exception){
            Logger.w(this,exc,"Unable to send Live Audio Play Event")
        }
    }

    private fun sendLiveAudioPause(){
        Logger.d(this,"sendLiveAudioPauseEvent")
        try {
            // Does nothing until a stream play has stored liveAudio.
            liveAudio?.sendPause()
        }
        catch (exc:Exception){
            Logger.w(this,exc,"Unable to send Live Audio Pause Event")
        }
    }

    private fun sendLiveAudioResume(){
        Logger.d(this,"sendLiveAudioResumeEvent")
        try {
            liveAudio?.sendResume()
        }
        catch (exc:Exception){
            Logger.w(this,exc,"Unable to send Live Audio Resume Event")
        }
    }

    private fun sendLiveAudioStop(){
        Logger.d(this,"sendLiveAudioStopEvent")
        try {
            // The stop is sent before the player's live audio list is cleared. liveAudio itself
            // keeps pointing at the stopped object.
            liveAudio?.sendStop()
            mediaTracker?.LiveAudios()?.removeAll()
        }
        catch (exc:Exception){
            Logger.w(this,exc,"Unable to send Live Audio Stop Event")
        }
    }

    // OD AUDIO EVENTS
    private fun sendODAudioPlay(name:String?,duration:String?, mappedParams: HashMap<String, String>){
        Logger.d(this,"sendODAudioPlayEvent name: $name duration: $duration mappedParams: $mappedParams")
        try {
            mediaTracker?.let { mediaPlayer ->
                mediaPlayer.Audios().removeAll()
                // The duration is parsed to an Int. "1800" gives 1800; a missing or non-numeric
                // value gives 0.
                odAudio = mediaPlayer.Audios().add(name, duration?.toIntOrNull() ?: 0)
                odAudio?.mediaTheme1 = mappedParams[AnalyticsParameter.MEDIA_THEME_ONE.parameterName] ?: ""
                odAudio?.mediaTheme2 = mappedParams[AnalyticsParameter.MEDIA_THEME_TWO.parameterName] ?: ""
                odAudio?.mediaTheme3 = mappedParams[AnalyticsParameter.MEDIA_THEME_THREE.parameterName] ?: ""
                // Same parsing rule as for live audio: a numeric text sets mediaLevel2, and
                // anything else logs a warning.
                mappedParams[AnalyticsParameter.MEDIA_LEVEL_TWO.parameterName]?.let { levelText ->
                    levelText.toIntOrNull()?.let { levelNumber ->
                        odAudio?.mediaLevel2 = levelNumber
                    } ?: run{
                        Logger.w(this,"Could not parse media level two id")
                    }
                }
                // Only "live" or "clip" set the mode; any other value leaves it unset.
                when(mappedParams[AnalyticsParameter.BROADCAST_MODE.parameterName]){
                    "live" -> {
                        odAudio?.broadcastMode = RichMedia.BroadcastMode.Live
                    }
                    "clip" -> {
                        odAudio?.broadcastMode = RichMedia.BroadcastMode.Clip
                    }
                }
                odAudio?.sendPlay()
            }
        }
        catch (exc:Exception){
            Logger.w(this,exc,"Unable to send OD Audio Play Event")
        }
    }

    private fun sendODAudioPause(){
        Logger.d(this,"sendODAudioPauseEvent")
        try {
            // Does nothing until a podcast play has stored odAudio.
            odAudio?.sendPause()
        }
        catch (exc:Exception){
            Logger.w(this,exc,"Unable to send OD Audio Pause Event")
        }
    }

    private fun sendODAudioResume(){
        Logger.d(this,"sendODAudioResumeEvent")
        try {
            odAudio?.sendResume()
        }
        catch (exc:Exception){
            Logger.w(this,exc,"Unable to send OD Audio Resume Event")
        }
    }

    private fun sendODAudioStop(){
        Logger.d(this,"sendODAudioStopEvent")
        try {
            // The stop is sent before the player's audio list is cleared. odAudio stays set
            // afterwards.
            odAudio?.sendStop()
            mediaTracker?.Audios()?.removeAll()
        }
        catch (exc:Exception){
            Logger.w(this,exc,"Unable to send OD Audio Stop Event")
        }
    }

    /**
     * Pairs analytics parameter key with a ati value
     */
    enum class AnalyticsParameter : ParameterKey {

        /**
         * Each parameterName is the key that sendEvent and the play helpers look up in
         * mappedParams.
         */
        LIVE_AUDIO_ID {
            override val parameterName: String
                get() = "live_audio_id"
        },
        OD_AUDIO_ID {
            override val parameterName: String
                get() = "od_audio_id"
        },
        OD_AUDIO_DURATION {
            override val parameterName: String
                get() = "od_audio_duration"
        },
        MEDIA_THEME_ONE{
            override val parameterName: String
                get() = "media_theme_one"
        },
        MEDIA_THEME_TWO{
            override val parameterName: String
                get() = "media_theme_two"
        },
        MEDIA_THEME_THREE{
            override val parameterName: String
                get() = "media_theme_three"
        },
        MEDIA_LEVEL_TWO{
            override val parameterName: String
                get() = "media_level_two"
        },
        BROADCAST_MODE{
            override val parameterName: String
                get() = "broadcast_mode"
        },
        ;
    }
}
