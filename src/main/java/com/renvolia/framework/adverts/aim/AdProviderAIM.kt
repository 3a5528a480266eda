/*
 * Serves adverts from a remote feed and decides whether each may be shown, using a per-advert load
 * history kept in SharedPreferences. Setting config with a feed config builds an AdvertFeed and
 * starts a refresh, which stores the fetched FeedData and notifies the registered listeners. Views
 * and audio pre-rolls are then built from the first advert of the matching ad unit in that data.
 * init must run before load history can be read or saved: while prefs is null, every advert looks
 * as if it had never loaded.
 */
package com.renvolia.framework.adverts.aim

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvolia.framework.gson.InterfaceAdapter
import com.renvolia.framework.adverts.aim.feed.Advert
import com.renvolia.framework.adverts.aim.feed.AdvertFeed
import com.renvolia.framework.adverts.aim.feed.AdvertLoadRecord
import com.renvolia.framework.adverts.aim.feed.FeedData
import com.renvolia.framework.adverts.aim.views.AudioPreRollAdvertView
import com.renvolia.framework.adverts.aim.views.BannerAdvertView
import com.renvolia.framework.adverts.aim.views.SplashAdvertView
import com.google.gson.annotations.SerializedName
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import advert.AdvertProvider
import advert.AdvertConfig
import advert.AdvertType
import advert.AdvertView
import advert.AdvertEvent
import advert.AdvertProviderListener
import playback.PlayableService
import extensions.isGreaterThan
import extensions.isLessThan
import utils.DurationUtils
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList

object AdProviderAIM : AdvertProvider<AimConfig>() {

    /**
     * A property initializer does not run the setter, so the default config never builds a feed. A
     * later config without a feed config keeps the previous feed and triggers no refresh.
     */
    override var config = AimConfig.getDefaultConfig()
        set(value) {
            field = value
            value.advertFeedConfig?.let {
                advertFeed = AdvertFeed(it)
                refresh()
            }
        }

    internal var advertFeed: AdvertFeed? = null

    internal var prefs: SharedPreferences? = null

    internal var feedData: FeedData? = null

    private var contextRef: WeakReference<Context>? = null

    /**
     * Copy-on-write iteration works on a snapshot, so a listener may add or remove listeners
     * during onInitialised without a ConcurrentModificationException.
     */
    private val listeners: MutableList<AdvertProviderListener> = CopyOnWriteArrayList<AdvertProviderListener>(ArrayList())

    override fun addAdvertProviderListener(listener: AdvertProviderListener) {
        // Duplicate registrations are ignored, so each listener hears each event once.
        if (listeners.contains(listener)) return
        listeners.add(listener)
    }

    override fun clearDown() {
    }

    /**
     * No throttling or date-window check happens here. Only getAudioAdvertFor applies
     * shouldLoadAdvert. If the feed has no advert of the requested type, this returns null.
     */
    override fun getAdvertViewFor(context: Context, config: AdvertConfig): AdvertView? =
        when(config.advertType){
            AdType.SPLASH -> findFirstAdvert(AdType.SPLASH)?.let { advert ->
                SplashAdvertView(context).also {
                    it.init(advert, this.config.imageRequestFactory)
                }
            }
            AdType.BANNER -> findFirstAdvert(AdType.BANNER)?.let { advert ->
                BannerAdvertView(context).also {
                    it.init(advert, this.config.imageRequestFactory)
                }
            }
            AdType.LIVE_AUDIO_PRE_ROLL -> findFirstAdvert(AdType.LIVE_AUDIO_PRE_ROLL)?.let { advert ->
                AudioPreRollAdvertView(context).also {
                    this.config.player?.let { player ->
                        it.init(advert, this.config.imageRequestFactory, player)
                    }
                }
            }
            else -> null
        }

    override fun getAudioAdvertFor(
        config: AdvertConfig,
        service: PlayableService,
        callback: (AdvertEvent) -> Unit
    ): Boolean =
        when(config.advertType){
            // Returns true only when an advert exists and passes shouldLoadAdvert. In that case
            // the callback has already run synchronously with the initialised pre-roll before true
            // is returned.
            AdType.LIVE_AUDIO_PRE_ROLL -> findFirstAdvert(AdType.LIVE_AUDIO_PRE_ROLL)?.let { advert ->
                if(shouldLoadAdvert(advert)){
                    AudioPreRollAdvert().also {
                        it.init(advert)
                        callback(it)
                    }
                    true
                }else{
                    false
                }
            } ?: false
            else -> false
        }

    fun init(context: Context) {
        contextRef = WeakReference(context)
        // The preferences file holds one JSON record per advert, keyed "aim_ad_id_" plus the
        // advert id.
        prefs = context.getSharedPreferences("aim_advert_settings", Context.MODE_PRIVATE)
    }

    /**
     * Loads the stored record, or starts a new one if there is none. It then stamps lastLoaded,
     * appends the current time to previousLoadTimes and writes the result back. The daily count
     * and the minimum-gap check both read this history.
     */
    internal fun recordAdvertLoaded(advert: Advert) {
        val json = prefs?.getString("aim_ad_id_${advert.id}", null)
        val record: AdvertLoadRecord = json?.let {
            val gson = Gson()
            if (AdvertLoadRecord::class.java.isInterface) {
                val typeAdapter = InterfaceAdapter<AdvertLoadRecord>()
                val gsonBuilder =
                    GsonBuilder().registerTypeAdapter(AdvertLoadRecord::class.java, typeAdapter)
                gsonBuilder.create().fromJson(json, AdvertLoadRecord::class.java)
            } else {
                gson.fromJson(json, AdvertLoadRecord::class.java)
            }
        } ?: AdvertLoadRecord()
        record.id = advert.id
        record.lastLoaded = System.currentTimeMillis()
        val previousLoadTimes = record.previousLoadTimes?.run {
            add(System.currentTimeMillis())
            this
        } ?: arrayListOf(System.currentTimeMillis())
        record.previousLoadTimes = previousLoadTimes
        // The record is built on the caller's thread, and only the preferences write is moved to
        // an IO coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            saveAdvertLoad(record, advert)
        }
    }

    fun refresh() {
        // Each call launches in a new scope that nothing cancels, so repeated calls can run
        // fetches side by side.
        CoroutineScope(Dispatchers.Main).launch {
            refreshAdverts()
        }
    }

    override fun removeAdvertProviderListener(listener: AdvertProviderListener) {
        listeners.remove(listener)
    }

    /**
     * Fetches the feed off the main thread and keeps it; the listeners then hear that the adverts
     * are ready. A failed fetch keeps the adverts already held.
     */
    private suspend fun refreshAdverts() {
        val feed = advertFeed ?: return
        try {
            feedData = feed.fetch()
            listeners.forEach { it.onInitialised() }
        } catch (e: Exception) {
            Logger.w(this, "Advert feed not loaded: $e")
        }
    }

    private fun saveAdvertLoad(record: AdvertLoadRecord, advert: Advert) {
        prefs?.edit()?.putString("aim_ad_id_${advert.id}", Gson().toJson(record))?.apply()
    }

    /**
     * Takes the first ad unit whose type matches and then that unit's first advert. If that unit
     * has no adverts, the result is null even when a later unit of the same type has some.
     */
    private fun findFirstAdvert(type: AdType): Advert? =
        feedData?.let { data ->
            data.adUnits?.firstOrNull { it.type == type }?.let{ unit ->
                unit.adverts?.firstOrNull()
            }
        }

    /**
     * Counts stored load times in the half-open range from today's midnight up to the next
     * midnight. For example, loads at 08:00 yesterday plus 09:00 and 10:00 today give 2. No
     * record, no prefs or a parse failure gives 0.
     */
    private fun getNumOfAdLoadsToday(advert: Advert): Long {
        return prefs?.getString("aim_ad_id_${advert.id}", null)?.let { json ->
            try {
                val start = getStartOfToday()
                val end = getStartOfNextDay()
                val gson = Gson()
                val record = if (AdvertLoadRecord::class.java.isInterface) {
                    val typeAdapter = InterfaceAdapter<AdvertLoadRecord>()
                    val gsonBuilder =
                        GsonBuilder().registerTypeAdapter(AdvertLoadRecord::class.java, typeAdapter)
                    gsonBuilder.create().fromJson<AdvertLoadRecord>(json, AdvertLoadRecord::class.java)
                } else {
                    gson.fromJson<AdvertLoadRecord>(json, AdvertLoadRecord::class.java)
                }

                record.previousLoadTimes?.fold(0L) { acc, loadTime ->
                    acc + if (loadTime >= start && loadTime < end) 1 else 0
                } ?: 0L
            }catch (e: Exception){
                Logger.w(this, e)
                0L
            }
        } ?: 0L
    }

    private fun getStartOfNextDay(): Long {
        // Start of today plus one calendar day, which is 23 or 25 hours when daylight-saving time
        // begins or ends
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = getStartOfToday()
        calendar.add(Calendar.DATE, 1)
        return calendar.timeInMillis
    }

    /**
     * Local midnight at the start of the current day.
     */
    private fun getStartOfToday(): Long {
        // Calendar.getInstance uses the device's default time zone and locale, so "today" is the
        // local day.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.timeInMillis
    }

    /**
     * With no stored record, this returns the current epoch time, a gap far larger than any
     * minimumAdGap. That lets a never-loaded advert pass the gap check.
     */
    private fun getTimeSinceLastAd(advert: Advert): Long {
        return prefs?.getString("aim_ad_id_${advert.id}", null)?.let { json ->
            try {
                val gson = Gson()
                val record = if (AdvertLoadRecord::class.java.isInterface) {
                    val typeAdapter = InterfaceAdapter<AdvertLoadRecord>()
                    val gsonBuilder =
                        GsonBuilder().registerTypeAdapter(AdvertLoadRecord::class.java, typeAdapter)
                    gsonBuilder.create().fromJson<AdvertLoadRecord>(json, AdvertLoadRecord::class.java)
                } else {
                    gson.fromJson<AdvertLoadRecord>(json, AdvertLoadRecord::class.java)
                }
                // A record without lastLoaded yields 0 here.
                System.currentTimeMillis() - (record.lastLoaded ?: System.currentTimeMillis())
            }catch (e: Exception){
                Logger.w(this, e)
                System.currentTimeMillis()
            }
        } ?: System.currentTimeMillis()
    }

    /**
     * Applies three checks in order and logs the first one that fails: the date window, the
     * minimum gap since the last load, then the daily load count. Because each date comparison
     * must equal true, an advert with a null start or end date always fails the window check.
     */
    internal fun shouldLoadAdvert(advert: Advert): Boolean =
        if (advert.endDateMs?.isGreaterThan(System.currentTimeMillis()) == true
            && advert.startDateMs?.isLessThan(System.currentTimeMillis()) == true
        ) {
            // minimumAdGap is in seconds and is converted to milliseconds. For example, a gap of
            // 300 gives 300000 ms. If the last load was 200000 ms ago, the gap is not less than
            // the elapsed time, so the advert is refused.
            if (DurationUtils.toMillis(DurationUtils.fromSeconds(advert.minimumAdGap ?: 0L))
                    .isLessThan(getTimeSinceLastAd(advert))
            ) {
                // A null dailyThrottle means no daily limit. With a throttle of 3 and 3 loads
                // today, 3 is not greater than 3, so the advert is refused.
                if ((advert.dailyThrottle
                        ?: Long.MAX_VALUE).isGreaterThan(getNumOfAdLoadsToday(
                        advert
                    ))
                ) true
                else {
                    Logger.d(
                        advert,
                        "Advert ${advert.id} has been shown more times than the daily max ${advert.dailyThrottle}"
                    )
                    false
                }
            } else {
                Logger.d(
                    advert, "Advert ${advert.id} has been shown more recently than " +
                            "the minimum ad gap of ${advert.minimumAdGap} seconds"
                )
                false
            }
        } else {
            Logger.d(
                advert,
                "Current date/time is outside of valid window for advert ${advert.id}, ${advert.startDate} - ${advert.endDate}"
            )
            false
        }

    /**
     * The SerializedName values let Gson map the feed's type strings onto these constants.
     * findFirstAdvert compares ad unit types against these constants.
     */
    enum class AdType : AdvertType {
        @SerializedName(value = "splashscreen")
        SPLASH,
        @SerializedName(value = "banner")
        BANNER,
        @SerializedName(value = "audiopreroll")
        LIVE_AUDIO_PRE_ROLL
    }
}
