package app.core

import android.content.Context
import com.google.gson.Gson
import com.renvolia.framework.player.PlayerController
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.startup.Startup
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
}
