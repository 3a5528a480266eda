package app.datasource

import android.content.Context
import android.view.ViewGroup
import app.util.AppState
import com.google.android.exoplayer2.util.MimeTypes
import java.lang.ref.WeakReference

/** The app context that AdSdkCore keeps in [AppState]. */
internal object AppContextProvider {
    fun getContext(): WeakReference<Context> = WeakReference(AppState.context)
}

enum class AdsLoaderType { IMA }

/** Ads are shown over the player view. */
class AdViewProvider : com.google.android.exoplayer2.ui.AdViewProvider {
    override fun getAdViewGroup(): ViewGroup? = PlaybackController.getPlayerView()
}

object MimeTypeUtils {
    /** The bearer's mime type as ExoPlayer names it; null lets ExoPlayer infer it from the URL. */
    fun toMimeType(mimeType: String?): String? = mimeType?.takeIf { it.isNotBlank() }?.let { MimeTypes.normalizeMimeType(it) }

    /** An HLS playlist's type: application/vnd.apple.mpegurl, application/x-mpegurl, audio/mpegurl, ... */
    fun isHLSMimeType(mimeType: String): Boolean = mimeType.contains("mpegurl", ignoreCase = true)
}
