package advert

import android.content.Context
import android.widget.FrameLayout
import playback.PlayableService

/**
 * An advert network (AdMob, Ad Manager, the app's own feed). It tells its listeners when it is
 * ready, and gives a view, or an audio advert, for what an [AdvertConfig] asks for.
 */
abstract class AdvertProvider<C> {
    abstract var config: C

    abstract fun addAdvertProviderListener(listener: AdvertProviderListener)
    abstract fun removeAdvertProviderListener(listener: AdvertProviderListener)
    abstract fun clearDown()

    /** A view for the config's type and sizes, or null when this provider has none. */
    abstract fun getAdvertViewFor(context: Context, config: AdvertConfig): AdvertView?

    /** True when an audio advert to play before [service] was handed to [callback]. */
    abstract fun getAudioAdvertFor(
        config: AdvertConfig,
        service: PlayableService,
        callback: (AdvertEvent) -> Unit
    ): Boolean
}

fun interface AdvertProviderListener {
    /** The provider is ready to give adverts. */
    fun onInitialised()
}

/** The kind of advert a provider serves (banner, interstitial, splash, ...). */
interface AdvertType

/** A size, in dp, that a banner may take. */
interface AdvertSize {
    var x: Int
    var y: Int
}

/** What an advert is asked for: its type, its possible sizes and the provider's own [params] (e.g. its ad unit id). */
data class AdvertConfig(
    val advertType: AdvertType,
    val advertSizes: List<AdvertSize> = emptyList(),
    val params: Map<String, Any> = emptyMap()
)

/** The view a provider shows an advert in. */
abstract class AdvertView(context: Context) : FrameLayout(context)

/** An audio advert a provider hands out, to be played before a service. */
interface AdvertEvent
