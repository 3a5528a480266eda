/*
 * Builds the stream and local playback providers, and the stream bearers, for the selected player
 * implementation. The selected implementation is the PlayerType entry whose ordinal is 0, checked
 * in the order EXO, AD_SWIZZ, TRITON. Both provider fields are fixed once, when the object
 * initialises, and are exposed through the factory properties. Station and on-demand calls produce
 * either Exo-style stream objects carrying an optional IMA ad tag or Triton bearers carrying their
 * settings in a Bundle. The Exo provider also adds per-stream headers to station requests, plus a
 * cookie kept in app settings.
 */
package app.player

import android.os.Bundle
import bw.UrlUtils
import com.renvolia.framework.player.PlayerController
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.startup.Startup
import cs.AppVersionProvider
import appcontext.AppStateHolder
import dq.ObleNoConfig
import dq.ObleNoPlayerProvider
import eq.ExoHttpInterceptor
import eq.ExoLocalPlayerProvider
import eq.ExoPlayerConfig
import eq.ExoPlayerProvider
import fq.TritonConfig
import fq.TritonLocalPlayerProvider
import fq.TritonODBearer
import fq.TritonPlayerProvider
import fq.TritonStreamBearer
import java.net.URL
import lr.LocalBearer
import lr.PlayableService
import lr.PlayerProvider
import lr.ServiceSource
import lr.StreamBearer
import app.datasource.MimeTypeUtils
import okhttp3.Cookie
import okhttp3.Interceptor
import okhttp3.Response
import pt.MetaProvider
import app.core.AppCore
import app.core.DynamicParameters
import app.core.PlayerBearerFactory
import unnamed.PlayerType
import app.datasource.AdsLoaderType

/**
 * Enum ordinals are unique, so at most one PlayerType branch in each when below can match, and the
 * choice is the same on every call.
 */
object PlayerBearerProvider : PlayerBearerFactory {
    /**
     * Chosen at initialisation; it is null when none of the three player types has ordinal 0.
     */
    private val ipPlayerProvider: PlayerProvider<*, StreamBearer>? = when {
        PlayerType.EXO.ordinal == 0 -> ExoPlayerProvider(
            ExoPlayerConfig(
                ima = AdsLoaderType.IMA, httpOverride = listOf(
                    object : ExoHttpInterceptor {
                        // Runs on every HTTP request the Exo player makes. Only requests whose
                        // service is a Startup.Station get extra headers or a cookie; all others
                        // pass through unchanged.
                        override fun intercept(
                            chain: Interceptor.Chain,
                            bearer: StreamBearer,
                            source: ServiceSource,
                            service: PlayableService
                        ): Response {
                            var request = chain.request()

                            // Stream specific headers
                            var cookieKey: String? = null
                            when {
                                service is Startup.Station -> {
                                    // The low-quality headers apply only when the bearer URL
                                    // equals lqStream exactly; any other URL uses hqHeaders.
                                    val lq = bearer.mediaUrl == service.lqStream
                                    val headers = if (lq) service.lqHeaders else service.hqHeaders
                                    if(headers != null) {
                                        val userAgent = headers.userAgent
                                        val referer = headers.referer
                                        val stationCookieKey = headers.cookie
                                        val builder = chain.request().newBuilder()
                                        // header replaces any existing User-Agent, while Referer
                                        // and Cookie are appended with addHeader. Both header
                                        // values go through DynamicParameters first.
                                        if(userAgent != null) builder.header("User-Agent", DynamicParameters.applyDynamicParameters(userAgent))
                                        if(referer != null) builder.addHeader("Referer", DynamicParameters.applyDynamicParameters(referer))
                                        if(stationCookieKey != null) {
                                            cookieKey = stationCookieKey
                                            // Reads the string saved from an earlier response
                                            // under the same key. When app state or settings are
                                            // missing this is null and no cookie is sent.
                                            val cookiePref = AppStateHolder.getInstance()?.appSettings?.getString(stationCookieKey, null)
                                            if(cookiePref != null) {
                                                val currentCookie = Cookie.parse(request.url, cookiePref)
                                                if(currentCookie != null) {
                                                    val cookieTimestamp = currentCookie.expiresAt
                                                    val currentTimestamp = System.currentTimeMillis()
                                                    // Compares the parsed expiry, in epoch milliseconds,
                                                    // with now. An expired cookie is deleted from
                                                    // settings with a synchronous commit, and the
                                                    // request goes out without it.
                                                    val cookieNotExpired = currentTimestamp < cookieTimestamp
                                                    if(cookieNotExpired)
                                                        // Only the name=value pair is sent, not the stored
                                                        // attributes.
                                                        builder.addHeader("Cookie", "${currentCookie.name}=${currentCookie.value}")
                                                    else AppStateHolder.getInstance()?.appSettings?.edit()?.apply { remove(stationCookieKey) }?.commit()
                                                }
                                            }
                                        }
                                        request = builder.build()
                                    }
                                }
                            }

                            val response = chain.proceed(request)

                            // Saves the Set-Cookie value under the station's key, overwriting the
                            // previous one, with a Max-Age turned into the date it expires. It is
                            // checked against expiry on the next request.
                            response.headers["Set-Cookie"]?.let {
                                cookieKey?.let { key ->
                                    val cookie = Cookie.parse(request.url, it)?.toString() ?: it
                                    AppStateHolder.getInstance()?.appSettings?.edit()?.apply { putString(key, cookie) }?.commit()
                                }
                            }

                            return response
                        }
                    }
                )
            )
        )
        PlayerType.AD_SWIZZ.ordinal == 0 -> ObleNoPlayerProvider(ObleNoConfig.defaultConfig)
        // Triton gets a function mapping each bearer to the settings Bundle used for playback.
        PlayerType.TRITON.ordinal == 0 -> TritonPlayerProvider(TritonConfig()
        { bearer ->
            val settings = Bundle()
            // Copying into a new Bundle keeps the rewrites below from changing the bearer's own
            // settings.
            settings.putAll(bearer.settings)

            // The rewrite depends on the service currently playing, not on the bearer. For
            // services that are neither ODItem nor Station, the copy is returned unchanged. Each
            // rewrite passes a present string through DynamicParameters and stores null when the
            // value is absent.
            when(PlayerController.getCurrentService()) {
                is ODItem -> {
                    settings.putString("", settings.getString("")?.let{DynamicParameters.applyDynamicParameters(it)})
                }
                is Startup.Station -> {
                    settings.putString("", settings.getString("")?.let{DynamicParameters.applyDynamicParameters(it)})
                    settings.putString("", settings.getString("")?.let{DynamicParameters.applyDynamicParameters(it)})
                    settings.putString("", settings.getString("")?.let{DynamicParameters.applyDynamicParameters(it)})
                    settings.putString("", settings.getString("")?.let{DynamicParameters.applyDynamicParameters(it)})
                }
            }

            settings
        })

        else -> null
    }

    /**
     * Uses the same selection; AD_SWIZZ plays local content through an Exo local provider built
     * with a default ExoPlayerConfig rather than the IMA one.
     */
    private val localProvider: PlayerProvider<*, LocalBearer>? = when {
        PlayerType.EXO.ordinal == 0 -> ExoLocalPlayerProvider(ExoPlayerConfig(ima = AdsLoaderType.IMA))
        PlayerType.AD_SWIZZ.ordinal == 0 -> ExoLocalPlayerProvider(ExoPlayerConfig())
        PlayerType.TRITON.ordinal == 0 -> TritonLocalPlayerProvider(TritonConfig())
        else -> null
    }

    /**
     * Shared by both station methods. Returns null when no player type matches or when the chosen
     * type lacks the inputs it needs.
     */
    private fun buildBearer(url:String?, mimeType:String?, tritonSDKConfig: Startup.AudioStream.TritonSDKConfig?, playoutFeedDelay:Long, imaAdvert: Startup.Advert?):StreamBearer? {
        when {
            // Exo and AD_SWIZZ need both url and mimeType. The ad tag is attached only for EXO,
            // and playoutFeedDelay is multiplied by 1000, so 5 becomes 5000.
            PlayerType.EXO.ordinal == 0 || PlayerType.AD_SWIZZ.ordinal == 0 -> {
                if(url != null && mimeType != null) {
                    val adTag = if(PlayerType.EXO.ordinal == 0) imaAdvert?.liveAdTag else null
                    val bearer = Startup.Station.StationStream(url, mimeType, playoutFeedDelay = playoutFeedDelay * 1000)
                    if(adTag != null) bearer.extras.put("ad_tag_url", adTag)
                    return bearer
                }
            }
            PlayerType.TRITON.ordinal == 0 -> {
                when {
                    // For Triton, a present SDK config takes precedence over any url and mime
                    // type. dist and csegid are added only when they are non-null.
                    tritonSDKConfig != null -> {
                        val extras = Bundle()
                        extras.putString("", tritonSDKConfig.broadcaster)
                        extras.putString("", tritonSDKConfig.mount)
                        extras.putString("", tritonSDKConfig.stationName)
                        extras.putStringArray("", tritonSDKConfig.tTags)
                        tritonSDKConfig.dist?.let { extras.putString("", it) }
                        tritonSDKConfig.csegid?.let { extras.putString("", it) }

                        return TritonStreamBearer(extras = extras)
                    }
                    url != null && mimeType != null -> {
                        // For HLS mime types the string is parsed with java.net.URL, which throws
                        // MalformedURLException if it is not a valid URL.
                        if(MimeTypeUtils.isHLSMimeType(mimeType)) {
                            UrlUtils.hasExtension(URL(url),"m3u8")
                        }

                        val extras = Bundle()
                        extras.putString("", url)
                        extras.putString("", mimeType)
                        extras.putString("", "")
                        return TritonStreamBearer(extras = extras)
                    }
                }
            }
        }
        return null
    }

    /**
     * Uses the station's high-quality stream, mime value and Triton config.
     */
    override fun getHQIPBearerForStation(station: Startup.Station, imaAdvert: Startup.Advert?): StreamBearer? {
        return buildBearer(station.hqStream, station.hqMimeValue, station.hqTritonSDKConfig, station.playoutFeedDelayLQ, imaAdvert)
    }


    /**
     * Uses the station's low-quality stream, mime value and Triton config.
     */
    override fun getLQIPBearerForStation(station: Startup.Station, imaAdvert: Startup.Advert?): StreamBearer? {
        return buildBearer(station.lqStream, station.lqMimeValue, station.lqTritonSDKConfig, station.playoutFeedDelayLQ, imaAdvert)
    }


    /**
     * Returns the instance chosen at initialisation on every access.
     */
    override val iPPlayerProvider: PlayerProvider<*, StreamBearer>? = ipPlayerProvider

    override val localPlayerProvider: PlayerProvider<*, LocalBearer>? = localProvider

    /**
     * Follows the same per-type rules as buildBearer, but for on-demand media, and with no
     * SDK-config path and no playout delay. persistPlaybackPosition is passed to both kinds of
     * bearer, and only EXO gets the on-demand ad tag.
     */
    override fun getODIPBearerFor(mediaUrl: String?, mimeType: String?, persistPlaybackPosition: Boolean, imaAdvert: Startup.Advert?): StreamBearer? {
        val ret: StreamBearer?
        when {
            PlayerType.EXO.ordinal == 0 || PlayerType.AD_SWIZZ.ordinal == 0 -> {
                ret = if(mediaUrl != null && mimeType != null) {
                    val bearer = ODItem.ODStream(mediaUrl, mimeType, persistPlaybackPosition)
                    val onDemandAdTag = imaAdvert?.onDemandAdTag
                    if(onDemandAdTag != null && PlayerType.EXO.ordinal == 0)
                        bearer.extras.put("ad_tag_url", onDemandAdTag)
                    bearer
                } else null
            }
            PlayerType.TRITON.ordinal == 0 -> {
                if(mediaUrl != null && mimeType != null) {
                    if(MimeTypeUtils.isHLSMimeType(mimeType)) {
                        UrlUtils.hasExtension(URL(mediaUrl),"m3u8")
                    }

                    val extras = Bundle()
                    extras.putString("", mediaUrl)
                    extras.putString("", mimeType)
                    extras.putString("", "")
                    ret = TritonODBearer(persistPlaybackPosition = persistPlaybackPosition, extras = extras)
                } else ret = null
            }
            else -> ret = null
        }
        return ret
    }


    /**
     * Acts only when AD_SWIZZ is selected; ipPlayerProvider was then built as an
     * ObleNoPlayerProvider, so the cast matches. A null sdk keeps the current config. Missing
     * player and installation IDs become empty strings.
     */
    override fun setIPPlayerProviderConfig(sdk: Startup.ObleNoSdk?) {
        when {
            PlayerType.AD_SWIZZ.ordinal == 0 -> {
                val sdkConfig = sdk ?: return
                (ipPlayerProvider as ObleNoPlayerProvider?)?.config = ObleNoConfig(
                    androidPlayerId = sdkConfig.androidPlayerId ?: "",
                    androidInstallationId = sdkConfig.androidInstallationId ?: "",
                    localPlayerProvider = ExoPlayerProvider(ExoPlayerConfig()),
                    meta = MetaProvider,
                    appName = AppCore.appPackageName,
                    appVersion = AppVersionProvider
                )

            }
        }
    }
}
