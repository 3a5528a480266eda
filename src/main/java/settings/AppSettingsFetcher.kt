package settings

import com.google.gson.Gson
import obleno.core.HttpRequest

object AppSettingsFetcher {
    interface Callback {
        fun onError()
        fun onSuccess(settings: AppSettings?)
    }

    /** The address of the app-settings server; the app's start sets it from R.string.app_settings_url. */
    @JvmStatic
    var settingsUrl = ""

    /** The settings of the last successful fetch, which FeatureChecker reads. */
    @Volatile
    var appSettings: AppSettings? = null
        private set

    /** Fetches the settings as JSON; a failed request or a body that isn't settings answers onError. */
    @JvmStatic
    fun getAppSettingsAsync(callback: Callback) {
        HttpRequest(settingsUrl).execute { _, result ->
            val settings = result.success?.let { runCatching { Gson().fromJson(it.first, AppSettings::class.java) }.getOrNull() }
            if (settings == null) {
                callback.onError()
            } else {
                appSettings = settings
                callback.onSuccess(settings)
            }
        }
    }
}
