// Stand-in for the Cast framework (play-services-cast-framework is not served; Cast receivers are
// hosts that aren't here): the options an app's OptionsProvider gives, found the way the framework
// finds it, through the manifest's OPTIONS_PROVIDER_CLASS_NAME meta-data, and the session manager
// of cast/session with a session provider for Cast sessions with the one receiver in this process.
package com.google.android.gms.cast.framework

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import cast.session.Session
import cast.session.SessionListener
import cast.session.SessionManager
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.media.Receiver
import com.google.android.gms.cast.framework.media.RemoteMediaClient

class CastOptions private constructor(val receiverApplicationId: String?) {
    class Builder {
        private var receiverApplicationId: String? = null
        fun setReceiverApplicationId(id: String) = apply { receiverApplicationId = id }
        fun build() = CastOptions(receiverApplicationId)
    }
}

typealias SessionProvider = cast.session.SessionProvider

typealias SessionManagerListener<T> = SessionListener<T>

interface OptionsProvider {
    fun getCastOptions(context: Context): CastOptions
    fun getAdditionalSessionProviders(appContext: Context): List<SessionProvider>?
}

class CastContext private constructor(private val app: Context, val castOptions: CastOptions) {
    internal var castProvider = CastSessionProvider(app, castOptions.receiverApplicationId)
        private set
    private var additionalProviders: List<SessionProvider> = emptyList()

    /** The Cast session provider first, then the app's own. */
    val sessionManager = SessionManager { listOf(castProvider) + additionalProviders }

    /** New Cast sessions launch [applicationId] on the receiver. */
    fun setReceiverApplicationId(applicationId: String) {
        castProvider = CastSessionProvider(app, applicationId)
    }

    companion object {
        const val OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"
        private var instance: CastContext? = null

        @JvmStatic
        fun getSharedInstance(context: Context): CastContext = instance ?: run {
            val app = context.applicationContext
            val name = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY)
                ?: throw IllegalStateException("No $OPTIONS_PROVIDER_CLASS_NAME_KEY meta-data in the manifest")
            val provider = Class.forName(name).getDeclaredConstructor().newInstance() as OptionsProvider
            CastContext(app, provider.getCastOptions(app)).also {
                it.additionalProviders = provider.getAdditionalSessionProviders(app).orEmpty()
                instance = it
            }
        }
    }
}

/** Makes the Cast sessions of receivers running [applicationId]. */
internal class CastSessionProvider(context: Context, applicationId: String?) :
    SessionProvider(context, CastMediaControlIntent.categoryForCast(applicationId ?: "")) {
    override fun createSession(sessionId: String?): Session = CastSession(context, category, sessionId)
    override fun isSessionRecoverable() = false
}

/** A session with the receiver: its media client hears the receiver from the start of the session to its end. */
class CastSession internal constructor(context: Context, category: String, sessionId: String?) :
    Session(context, category, sessionId) {
    var remoteMediaClient: RemoteMediaClient? = null
        private set

    override fun onStartRequest(extras: Bundle) {
        remoteMediaClient = RemoteMediaClient(context).also { Receiver.clients.add(it) }
    }

    override fun onResumeRequest(extras: Bundle) = onStartRequest(extras)

    override fun onEndRequest(extras: Bundle) {
        remoteMediaClient?.let { Receiver.clients.remove(it) }
        if (extras.getBoolean(SessionManager.KEY_STOP_CASTING)) Receiver.stop()
    }

    override fun onSuspendRequest(extras: Bundle) {
        remoteMediaClient?.let { Receiver.clients.remove(it) }
    }

    override fun onStateUpdate(extras: Bundle) {}

    override fun setMuted(muted: Boolean) {
        remoteMediaClient?.setStreamMute(muted)
    }

    override fun getSessionRemainingTimeMs() = 0L
}

object CastButtonFactory {
    /** The button offers the routes of receivers that run the app's receiver application. */
    @JvmStatic
    fun setUpMediaRouteButton(context: Context, button: MediaRouteButton) {
        button.routeSelector = MediaRouteSelector(listOf(CastContext.getSharedInstance(context).castProvider.category))
    }

    /** The same for the route button that is the action view of [menuResourceId] in [menu]. */
    @JvmStatic
    fun setUpMediaRouteButton(context: Context, menu: Menu, menuResourceId: Int) {
        (menu.findItem(menuResourceId)?.actionView as? MediaRouteButton)?.let { setUpMediaRouteButton(context, it) }
    }
}
