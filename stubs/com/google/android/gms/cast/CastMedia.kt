// Stand-in for the media model of the Cast SDK (play-services-cast-framework is not served): what a sender tells the
// receiver to load and how, and the status the receiver answers with.
package com.google.android.gms.cast

import com.google.android.gms.common.images.WebImage
import org.json.JSONObject

class MediaInfo private constructor(
    val contentId: String,
    val contentType: String?,
    val streamType: Int,
    val customData: JSONObject?,
    val metadata: MediaMetadata?,
    val hlsSegmentFormat: String?
) {
    class Builder(private val contentId: String) {
        private var contentType: String? = null
        private var streamType = STREAM_TYPE_NONE
        private var customData: JSONObject? = null
        private var metadata: MediaMetadata? = null
        private var hlsSegmentFormat: String? = null
        fun setContentType(type: String) = apply { contentType = type }
        fun setStreamType(type: Int) = apply { streamType = type }
        fun setCustomData(data: JSONObject?) = apply { customData = data }
        fun setMetadata(data: MediaMetadata) = apply { metadata = data }
        fun setHlsSegmentFormat(format: String) = apply { hlsSegmentFormat = format }
        fun build() = MediaInfo(contentId, contentType, streamType, customData, metadata, hlsSegmentFormat)
    }

    companion object {
        const val STREAM_TYPE_NONE = 0
        const val STREAM_TYPE_BUFFERED = 1
        const val STREAM_TYPE_LIVE = 2
    }
}

class MediaMetadata(val mediaType: Int) {
    private val strings = mutableMapOf<String, String>()
    val images = mutableListOf<WebImage>()

    fun putString(key: String, value: String) {
        strings[key] = value
    }

    fun getString(key: String): String? = strings[key]

    fun addImage(image: WebImage) {
        images.add(image)
    }

    companion object {
        const val MEDIA_TYPE_MUSIC_TRACK = 3
        /**
         * These key values differ from the Cast SDK's, whose metadata keys carry a
         * com.google.android.gms.cast.metadata prefix, so only code that uses the constants
         * behaves alike.
         */
        const val KEY_TITLE = "title"
        const val KEY_ARTIST = "artist"
    }
}

class MediaLoadOptions private constructor(val autoplay: Boolean, val playPosition: Long, val customData: JSONObject?) {
    class Builder {
        private var autoplay = true
        private var playPosition = 0L
        private var customData: JSONObject? = null
        fun setAutoplay(autoplay: Boolean) = apply { this.autoplay = autoplay }
        fun setPlayPosition(position: Long) = apply { playPosition = position }
        fun setCustomData(data: JSONObject?) = apply { customData = data }
        fun build() = MediaLoadOptions(autoplay, playPosition, customData)
    }
}

class MediaSeekOptions private constructor(val position: Long) {
    class Builder {
        private var position = 0L
        fun setPosition(position: Long) = apply { this.position = position }
        fun build() = MediaSeekOptions(position)
    }
}

/** The receiver's status; positions and duration in ms, -1 when there is no media. */
class MediaStatus(
    val playerState: Int,
    val idleReason: Int,
    val mediaInfo: MediaInfo?,
    val playbackRate: Double,
    val isMute: Boolean,
    val streamPosition: Long,
    val streamDuration: Long
) {
    companion object {
        const val PLAYER_STATE_UNKNOWN = 0
        const val PLAYER_STATE_IDLE = 1
        const val PLAYER_STATE_PLAYING = 2
        const val PLAYER_STATE_PAUSED = 3
        const val PLAYER_STATE_BUFFERING = 4
        const val IDLE_REASON_NONE = 0
        const val IDLE_REASON_FINISHED = 1
        /**
         * The Cast SDK spells this IDLE_REASON_CANCELED, with one L, and also has
         * IDLE_REASON_INTERRUPTED (3), which this stub lacks.
         */
        const val IDLE_REASON_CANCELLED = 2
        const val IDLE_REASON_ERROR = 4
    }
}

object CastMediaControlIntent {
    /** The receiver that plays media without an app of its own. */
    const val DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845"

    /** The route category of receivers that run [applicationId]. */
    @JvmStatic
    fun categoryForCast(applicationId: String): String = "com.google.android.gms.cast.CATEGORY_CAST/$applicationId"
}
