package com.renvolia.framework.adverts.aim.feed

import com.google.gson.Gson
import com.renvolia.framework.adverts.aim.AdProviderAIM.AdType
import kotlinx.coroutines.Dispatchers
import obleno.core.HttpRequest
import java.io.IOException
import java.util.Date

/** Where the app's own advert feed is served. */
data class AdvertFeedConfig(val url: String)

/** The app's own advert feed: a JSON [FeedData] at the config's url. */
class AdvertFeed(private val config: AdvertFeedConfig) {
    /** Fetches the feed off the main thread; a failed request or a body that isn't a feed throws. */
    suspend fun fetch(): FeedData {
        val result = HttpRequest(config.url).executeSuspendingCall(Dispatchers.IO)
        result.failure?.let { throw IOException("Advert feed not fetched", it) }
        return Gson().fromJson(result.success?.first, FeedData::class.java) ?: throw IOException("Advert feed is empty")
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
