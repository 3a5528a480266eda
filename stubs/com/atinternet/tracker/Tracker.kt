// Stand-in for the AT Internet Tracker SDK (com.atinternet:Tracker), which is not served here: the tracker keeps
// its config and records each hit it would send (screen views, rich-media actions) in `hits`.
package com.atinternet.tracker

import java.util.concurrent.CopyOnWriteArrayList

class ATInternet private constructor() {
    val defaultTracker = Tracker()

    companion object {
        private val instance = ATInternet()

        @JvmStatic
        fun getInstance() = instance
    }
}

fun interface SetConfigCallback {
    fun setConfigEnd()
}

class Tracker {
    val config = HashMap<String, Any>()
    val hits = CopyOnWriteArrayList<Map<String, Any?>>()
    private val context = com.atinternet.tracker.Context()

    fun setConfig(key: String, value: Any, callback: SetConfigCallback?) {
        config[key] = value
        callback?.setConfigEnd()
    }

    fun Context(): Context = context
    fun Players() = MediaPlayers(this)
    fun Screens() = Screens(this)

    /**
     * Unlike the AT Internet SDK, which sends each hit to its collection server, this stub makes
     * no network request and only stores the hit. The stored map is a new copy with the Context's
     * level2 added, read at this call, so changing level2 later leaves earlier hits as they are.
     */
    internal fun send(hit: Map<String, Any?>) {
        hits.add(hit + ("level2" to context.level2))
    }
}

class Context {
    var level2 = 0
}

class MediaPlayers(private val tracker: Tracker) {
    fun add() = MediaPlayer(tracker)
}

class Screens(private val tracker: Tracker) {
    fun add(name: String?) = Screen(tracker, name)
}

class Screen(private val tracker: Tracker, val name: String?) {
    fun sendView() = tracker.send(mapOf("type" to "screen", "name" to name))
}

class MediaPlayer(internal val tracker: Tracker) {
    var playerId = 1
    private val liveAudios = LiveAudios(this)
    private val audios = Audios(this)

    fun LiveAudios() = liveAudios
    fun Audios() = audios
}

class LiveAudios(private val player: MediaPlayer) {
    val list = ArrayList<LiveAudio>()
    fun add(name: String?) = LiveAudio(player, name).also { list.add(it) }
    fun removeAll() = list.clear()
}

class Audios(private val player: MediaPlayer) {
    val list = ArrayList<Audio>()
    fun add(name: String?, duration: Int) = Audio(player, name, duration).also { list.add(it) }
    fun removeAll() = list.clear()
}

class LiveAudio(player: MediaPlayer, name: String?) : RichMedia(player, "liveAudio", name, null)

class Audio(player: MediaPlayer, name: String?, duration: Int) : RichMedia(player, "audio", name, duration)

abstract class RichMedia(private val player: MediaPlayer, private val type: String, val name: String?, val duration: Int?) {
    enum class BroadcastMode { Clip, Live }

    var mediaTheme1 = ""
    var mediaTheme2 = ""
    var mediaTheme3 = ""
    var mediaLevel2 = 0
    var broadcastMode = BroadcastMode.Clip

    fun sendPlay() = send("play")
    fun sendPause() = send("pause")
    fun sendResume() = send("resume")
    fun sendStop() = send("stop")

    private fun send(action: String) = player.tracker.send(mapOf("type" to type, "action" to action,
        "name" to name, "duration" to duration, "playerId" to player.playerId, "themes" to listOf(mediaTheme1,
            mediaTheme2, mediaTheme3), "mediaLevel2" to mediaLevel2, "broadcastMode" to broadcastMode))
}
