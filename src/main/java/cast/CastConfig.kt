package cast

import com.google.android.gms.cast.CastMediaControlIntent

/** How the Cast player is set up: the receiver application its sessions launch, and whether it retries itself. */
class CastConfig(
    val castApplicationId: String = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID,
    val handleRetries: Boolean = false
) {
    companion object {
        @JvmStatic
        fun getDefaultConfig() = CastConfig()
    }
}

/** The HLS segment format a stream bearer's extras may name for the receiver, and the one it gets otherwise. */
object HlsConfig {
    const val EXTRA_CC_HLS_SEGMENT_FORMAT = "cc_hls_segment_format"
    const val AAC = "aac"
}
