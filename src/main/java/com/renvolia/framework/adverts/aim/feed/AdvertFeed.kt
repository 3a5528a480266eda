package com.renvolia.framework.adverts.aim.feed

import com.google.gson.Gson
import com.renvolia.framework.adverts.aim.AdProviderAIM.AdType
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.Date

/** Where the app's own advert feed is served. */
data class AdvertFeedConfig(val url: String)

/** The app's own advert feed: a JSON [FeedData] at the config's url. */
class AdvertFeed(private val config: AdvertFeedConfig) {
    private val client = OkHttpClient()

    /** Blocks while the feed is fetched; a failed request or a body that isn't a feed throws. */
    fun fetch(): FeedData =
        client.newCall(Request.Builder().url(config.url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Advert feed answered ${response.code}")
            Gson().fromJson(response.body?.string(), FeedData::class.java)
                ?: throw IOException("Advert feed is empty")
        }
}

data class FeedData(val adUnits: List<AdUnit>? = null)

/** The adverts of one [type]. */
data class AdUnit(val type: AdType? = null, val adverts: List<Advert>? = null)

/**
 * An advert, served between [startDateMs] and [endDateMs] (epoch ms), at least [minimumAdGap]
 * seconds after its last load and at most [dailyThrottle] times a day.
 */
data class Advert(
    val id: String? = null,
    val imageUrl: String? = null,
    val startDateMs: Long? = null,
    val endDateMs: Long? = null,
    val minimumAdGap: Long? = null,
    val dailyThrottle: Long? = null
) {
    val startDate: Date? get() = startDateMs?.let { Date(it) }
    val endDate: Date? get() = endDateMs?.let { Date(it) }
}

/** When an advert was loaded: the last time and each earlier one. */
class AdvertLoadRecord(
    var id: String? = null,
    var lastLoaded: Long? = null,
    var previousLoadTimes: ArrayList<Long>? = null
)
