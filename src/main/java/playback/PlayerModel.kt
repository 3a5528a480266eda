package playback

import android.net.Uri
import android.os.Bundle
import org.json.JSONObject

/** What a player plays: a stream reached by URL or a local file/content URI. */
interface Bearer {
    val mimeType: String?
}

/** A stream reached by URL. [extras] may carry an "ad_tag_url" String. */
open class StreamBearer(
    val mediaUrl: String?,
    override val mimeType: String?,
    open val extras: MutableMap<String, Any?>? = mutableMapOf()
) : Bearer

/** A file or content URI on the device. */
open class UriBearer(val mediaUri: Uri?, override val mimeType: String?) : Bearer

enum class SourceType { IP }

/** Where a service is played from, and whether its playback may be paused and seeked. */
interface ServiceSource {
    val sourceType: SourceType
    var canPause: Boolean
    var canSeek: Boolean

    /** A stream played over IP; [hqStream] is its high-quality bearer. */
    class StreamSource(val hqStream: StreamBearer?, override var canPause: Boolean = true, override var canSeek: Boolean = true) : ServiceSource {
        override val sourceType = SourceType.IP
    }
}

/** An item that can be played (a station or an on-demand item). */
interface PlayableService {
    val title: String? get() = null
    val description: String? get() = null
    val imageUrl: String? get() = null
    /** Sent along with the item to a remote player. */
    val additionalMetaData: JSONObject get() = JSONObject()
    /** In ms; null for a live service. */
    val duration: Long? get() = null
}

/** An event of a player, with its [extras] (metadata, error message and code, audio session id). */
class PlayerEvent(
    val source: Any,
    val event: PlayerEventType,
    val playbackState: PlaybackState? = PlaybackState.UNKNOWN,
    val playerSource: SourceType? = null,
    val extras: Bundle? = null
) {
    enum class PlayerEventType { METADATA, PLAYBACK, ERROR, COMPLETE, NEW_AUDIO_SESSION_ID, AD_STARTED, AD_COMPLETE, UNKNOWN, CAST_DEVICE_CONNECTED, CAST_DEVICE_DISCONNECTED }
    enum class PlaybackState { UNKNOWN, PLAYING, BUFFERING, STOPPED, PAUSED }
    enum class MetadataType { PLAIN_TEXT }
}

fun interface PlayerEventListener {
    fun playerEventReceived(evt: PlayerEvent)
}

/** How playback is set up, by its setting [value]. */
enum class PlaybackMode(val value: String) { OVERRIDE("override") }
