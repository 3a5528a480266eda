package location

import android.content.Context
import app.util.AppState
import java.lang.ref.WeakReference

/** The app context that AdSdkCore keeps in [AppState], held weakly. */
internal object AppContextHolder {
    val context: WeakReference<Context?> get() = WeakReference(AppState.mainContext)
}
