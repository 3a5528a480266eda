package cs

import app.util.SdkUtils
import appcontext.AppStateHolder

/** The app's version name; "" before the app has started. */
object AppVersionProvider : () -> String {
    override fun invoke(): String =
        AppStateHolder.getInstance().appContext?.let { SdkUtils.getPackageVersionName(it) } ?: ""
}
