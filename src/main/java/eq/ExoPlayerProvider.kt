package eq

import app.datasource.AdsLoaderType
import app.datasource.PlaybackController
import appcontext.AppStateHolder
import lr.LocalBearer
import lr.PlayableService
import lr.PlayerProvider
import lr.ServiceSource
import lr.StreamBearer
import okhttp3.Interceptor
import okhttp3.Response
import playback.PlayerEventListener

/** How the Exo players are set up: the ads loader, and the interceptors each stream request goes through. */
class ExoPlayerConfig(val ima: AdsLoaderType? = null, val httpOverride: List<ExoHttpInterceptor>? = null)

/** Sees each HTTP request of a stream, knowing the bearer, source and service being played. */
interface ExoHttpInterceptor {
    fun intercept(chain: Interceptor.Chain, bearer: StreamBearer, source: ServiceSource, service: PlayableService): Response
}

/** Plays streams with ExoPlayer through a [PlaybackController]. */
class ExoPlayerProvider(val config: ExoPlayerConfig) : PlayerProvider<ExoPlayerConfig, StreamBearer> {
    val controller = PlaybackController(adsLoaderProviderType = config.ima)

    override fun play(bearer: StreamBearer, source: ServiceSource, service: PlayableService, positionMs: Long) {
        controller.interceptors = config.httpOverride?.map { Interceptor { chain -> it.intercept(chain, bearer, source, service) } }
        controller.init(bearer, source, service, positionMs, true)
    }

    override fun addPlayerEventListener(listener: PlayerEventListener) = controller.addPlayerEventListener(listener)

    override fun pause() = controller.pause()

    override fun resume() = controller.play()
}

/** Plays files and content on the device with ExoPlayer through a [PlaybackController]. */
class ExoLocalPlayerProvider(val config: ExoPlayerConfig) : PlayerProvider<ExoPlayerConfig, LocalBearer> {
    private val controller = PlaybackController(adsLoaderProviderType = config.ima)

    override fun play(bearer: LocalBearer, source: ServiceSource, service: PlayableService, positionMs: Long) =
        controller.init(AppStateHolder.getInstance().appContext, bearer, source, service, positionMs, true)

    override fun addPlayerEventListener(listener: PlayerEventListener) = controller.addPlayerEventListener(listener)

    override fun pause() = controller.pause()

    override fun resume() = controller.play()
}
