package app.core

import android.content.Context
import com.google.gson.Gson
import com.renvolia.framework.player.PlayerController
import com.renvolia.templateapp.core.od.ODFeedParser
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.startup.Startup
import obleno.core.HttpRequest
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.styles.Styles
import java.util.Locale
import zx.LoginStatusProvider

/** The app's model: the startup config with its stations, the current station and the login repo. */
object AppCore {
    var appPackageName: String = ""
        private set

    private var startup: Startup? = null
    private var currentStation: Startup.Station? = null
    private var languages: Languages? = null
    private var styles: Styles? = null

    var loginRepo: LoginStatusProvider? = null
        private set

    /**
     * Loads the startup config (raw resource `startup`) and makes its first station current. The player
     * plays through [bearerFactory]; [loginRepoFactory] picks the login repo.
     */
    fun init(context: Context, bearerFactory: PlayerBearerFactory, loginRepoFactory: LoginRepoFactory) {
        appPackageName = context.packageName
        val config = context.resources.openRawResource(ResourceIds.startup).bufferedReader().use {
            Gson().fromJson(it, Startup::class.java)
        }
        startup = config
        languages = context.resources.openRawResource(ResourceIds.languages).bufferedReader().use { Gson().fromJson(it, Languages::class.java) }
        styles = context.resources.openRawResource(ResourceIds.styles).bufferedReader().use { Gson().fromJson(it, Styles::class.java) }
        currentStation = config.stations.firstOrNull()
        PlayerController.bearerFactory = bearerFactory
        bearerFactory.setIPPlayerProviderConfig(config.obleNoSdk)
        loginRepo = loginRepoFactory.getLoginRepo()
    }

    fun getCurrentStation(): Startup.Station? = currentStation

    /** The strings (raw resource `languages`) of the device's language, else of the first language. */
    fun getStrings(): Languages.Language.Strings? = languages?.languages
        ?.let { all -> all.firstOrNull { it.code == Locale.getDefault().language } ?: all.firstOrNull() }?.strings

    /** The app's style (raw resource `styles`). */
    fun getStyle(): Styles.Style? = styles?.styles?.firstOrNull()

    /** The ad tags of the startup config. */
    fun getAdvert(): Startup.Advert? = startup?.advert

    fun getStation(stationId: String?): Startup.Station? = startup?.stations?.find { it.stationId == stationId }

    fun setCurrentStation(station: Startup.Station) {
        currentStation = station
    }

    fun getDynamicLink(): Startup.DynamicLink? = startup?.dynamicLink

    fun getIOSBundleId(): String? = startup?.iOSBundleId

    interface OnCompleteCallback {
        /** [exception] is null when the feed loaded. */
        fun onComplete(exception: Exception?)
    }

    private val onDemandItems = mutableMapOf<String, List<ODItem>>()

    /** The items of each loaded on-demand feed, by feed id. */
    fun getAllOnDemandItems(): Map<String, List<ODItem>> = onDemandItems

    /** Loads the on-demand feed [feedId] of the station's feature from the URL the startup config gives it. */
    fun startODFeed(stationId: String, featureId: String, feedId: String, callback: OnCompleteCallback) {
        val feature = getStation(stationId)?.features?.find { it.id == featureId }
        val feed = feature?.feeds?.find { it.id == feedId }
        val url = feed?.url
        if (url == null) {
            callback.onComplete(IllegalArgumentException("No feed $feedId in feature $featureId of station $stationId"))
            return
        }
        HttpRequest(url).execute { _, result ->
            var exception: Exception? = result.failure?.let { Exception(it) }
            result.success?.let {
                try {
                    onDemandItems[feedId] = ODFeedParser.parse(it.first, feature, feed)
                } catch (e: Exception) {
                    exception = e
                }
            }
            callback.onComplete(exception)
        }
    }
}
