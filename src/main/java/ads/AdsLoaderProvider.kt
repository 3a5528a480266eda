/*
 * Supplies ExoPlayer with an IMA ads loader bound to the given player, and turns two IMA ad events
 * into the app's own player events. Each getAdsLoader call builds a new loader, attaches the
 * shared player, and forwards LOADED as AD_STARTED and ALL_ADS_COMPLETED as AD_COMPLETE through
 * the optional callback.
 */
package ads

import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdEvent
import logging.Logger
import playback.PlayerEvent
import com.google.android.exoplayer2.MediaItem.AdsConfiguration
import com.google.android.exoplayer2.Player

class AdsLoaderProvider(
    val player: Player,
    var eventCallback: ((PlayerEvent) -> Unit)? = null
) : AdsLoader.Provider {

    override fun getAdsLoader(adsConfiguration: AdsConfiguration): AdsLoader? {
        // Returns null when no app context is held, so no ads loader is offered for this
        // configuration.
        return AppContextHolder.context?.let { ctx ->
            ImaAdsLoader.Builder(ctx)
                .setAdEventListener { event ->
                    Logger.d(this, event.toString())
                    when (event.type) {
                        AdEvent.AdEventType.LOADED -> {
                            // The callback is read each time an event fires, so reassigning
                            // eventCallback after the loader is built still takes effect.
                            eventCallback?.invoke(
                                PlayerEvent(
                                    this,
                                    PlayerEvent.PlayerEventType.AD_STARTED
                                )
                            )
                        }
                        AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                            eventCallback?.invoke(
                                PlayerEvent(
                                    this,
                                    PlayerEvent.PlayerEventType.AD_COMPLETE
                                )
                            )
                        }
                        else -> {
                        }
                    }
                }
                .build()
                .also {
                    it.setPlayer(player)
                }
        }
    }
}
