package com.renvolia.templateapp.core.startup

import app.core.AppCore
import com.renvolia.framework.player.PlayerController
import com.renvolia.templateapp.core.schedule.Episode
import lr.PlayableService
import lr.StreamBearer

/** The app's startup config (raw resource `startup`): its stations, ad tags and player SDK ids. */
class Startup(
    val stations: List<Station> = emptyList(),
    val advert: Advert? = null,
    val obleNoSdk: ObleNoSdk? = null
) {
    /** The links the app shares are built on it. */
    val dynamicLink: DynamicLink? = null
    val iOSBundleId: String? = null

    /** A radio station with its high- and low-quality streams and the HTTP headers each is requested with. */
    class Station(
        val stationId: String? = null,
        var hqStream: String? = null,
        val hqMimeValue: String? = null,
        val hqHeaders: Headers? = null,
        val hqTritonSDKConfig: AudioStream.TritonSDKConfig? = null,
        var lqStream: String? = null,
        val lqMimeValue: String? = null,
        val lqHeaders: Headers? = null,
        val lqTritonSDKConfig: AudioStream.TritonSDKConfig? = null,
        /** In seconds. */
        val playoutFeedDelayLQ: Long = 0,
        val features: List<Feature> = emptyList()
    ) : PlayableService {
        /** [hqStream] under the name the deep links read. */
        val hQStream: String? get() = hqStream

        /** Plays the station's HQ stream. */
        fun play() = PlayerController.play(this, AppCore.getAdvert())

        /**
         * A feature of the station (its schedule, search results) with its on-demand feeds, RSS feeds fetched from
         * their [Feed.url]: its [episodes], the [rows] a carousel of them has, and the art ([imageUrl]) a row
         * without its own falls back to.
         */
        class Feature(
            val id: String? = null,
            val feeds: List<Feed> = emptyList(),
            val rows: Int = 1,
            val imageUrl: String? = null,
            val episodes: List<Episode> = emptyList()
        ) {
            class Feed(val id: String? = null, var url: String? = null)
        }

        /** [cookie] is the key under which the stream's cookie is kept. */
        class Headers(val userAgent: String? = null, val referer: String? = null, val cookie: String? = null)

        /** The bearer of a station's stream; [playoutFeedDelay] in milliseconds. */
        class StationStream(
            url: String,
            mimeType: String,
            val playoutFeedDelay: Long = 0,
            override val extras: MutableMap<String, Any?> = mutableMapOf()
        ) : StreamBearer(url, mimeType, extras)
    }

    /** The dynamic links' domain, and where a link leads where the app isn't installed. */
    class DynamicLink(val domainPrefix: String? = null, val fallbackUrl: String? = null)

    class Advert(val liveAdTag: String? = null, val onDemandAdTag: String? = null)

    class AudioStream {
        /** A stream as the Triton SDK names it. */
        class TritonSDKConfig(
            val broadcaster: String? = null,
            val mount: String? = null,
            val stationName: String? = null,
            val tTags: Array<String>? = null,
            val dist: String? = null,
            val csegid: String? = null
        )
    }

    /** The shape of the art of a feature's items. */
    enum class LayoutType { WIDESCREEN, SQUARE }

    class ObleNoSdk(val androidPlayerId: String? = null, val androidInstallationId: String? = null)
}
