package ads

import android.content.Context
import app.util.AppState

/** The app context that AdSdkCore keeps in [AppState]. */
internal object AppContextHolder {
    val context: Context? get() = AppState.mainContext
}
