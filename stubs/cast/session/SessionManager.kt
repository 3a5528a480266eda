// Stand-in piece of the Cast framework (not served): starts and ends the session of a selected route with the
// SessionProvider of its category, reaches the session through its SessionWrapper and hands each session event to
// the listeners through their SessionListenerStub. No route chooser runs here: startSession stands for a route
// being selected.
package cast.session

import android.os.Bundle
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.dynamic.ObjectWrapper
import java.util.UUID

class SessionManager internal constructor(private val providers: () -> List<SessionProvider>) {
    private val listeners = mutableListOf<SessionListenerStub>()
    private var current: ISessionService? = null

    val currentSession: Session?
        get() = current?.let { ObjectWrapper.unwrap<Session>(it.wrappedSession) }

    val currentCastSession: CastSession?
        get() = currentSession as? CastSession

    fun <T : Session> addSessionManagerListener(listener: SessionListener<T>, sessionClass: Class<T>) {
        listeners.add(SessionListenerStub(listener, sessionClass))
    }

    fun <T : Session> removeSessionManagerListener(listener: SessionListener<T>, sessionClass: Class<T>) {
        listeners.removeAll { ObjectWrapper.unwrap<Any>(it.listenerWrapper) === listener }
    }

    /** The route of [category] (by default the first provider's) was selected: its session starts. */
    fun startSession(category: String? = null) {
        val provider = providers().firstOrNull { category == null || it.category == category } ?: return
        val sessionId = UUID.randomUUID().toString()
        val service = (provider.binder as ProviderBinder).createSession(sessionId) ?: return
        val session = service.wrappedSession
        listeners.forEach { it.dispatchStarting(session) }
        service.onStartRequest(Bundle())
        current = service
        listeners.forEach { it.dispatchStarted(session, sessionId) }
    }

    /** Ends the current session; with [stopCasting] the receiver stops playing as well. */
    fun endCurrentSession(stopCasting: Boolean) {
        val service = current ?: return
        val session = service.wrappedSession
        listeners.forEach { it.dispatchSessionEnding(session) }
        service.onEndRequest(Bundle().apply { putBoolean(KEY_STOP_CASTING, stopCasting) })
        current = null
        listeners.forEach { it.dispatchSessionEnded(session, 0) }
    }

    companion object {
        const val KEY_STOP_CASTING = "stop_casting"
    }
}
