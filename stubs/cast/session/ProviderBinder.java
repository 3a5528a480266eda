// Stand-in piece of the Cast framework (not served): a SessionProvider's binder, through which the session manager
// has the provider create a session and reaches it through its SessionWrapper.
package cast.session;

import com.google.android.gms.internal.cast.x_2;

final class ProviderBinder extends x_2 {

    private final SessionProvider provider;

    ProviderBinder(SessionProvider provider, Object unused) {
        super(SessionProvider.class.getName());
        this.provider = provider;
    }

    /** The new session's service, or null when the provider makes no session. */
    ISessionService createSession(String sessionId) {
        Session session = provider.createSession(sessionId);
        return session == null ? null : new SessionWrapper(session, null);
    }
}
