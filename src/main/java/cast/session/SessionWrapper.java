/*
 * Exposes one Session through the SessionServiceStub methods. Each override forwards straight to
 * the matching Session method, for example getRemainingTimeMs to getSessionRemainingTimeMs.
 * getWrappedSession wraps the session itself in an ObjectWrapper. The class adds no checks or
 * state of its own beyond the session reference.
 */
package cast.session;

import android.os.Bundle;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

final class SessionWrapper extends SessionServiceStub {

    /**
     * Set once in the constructor and never null-checked; a null session would make each
     * forwarding call throw NullPointerException.
     */
    final Session session;

    // The second parameter is never read.
    SessionWrapper(Session session, SessionWrapperAccess access) {
        this.session = session;
    }

    @Override
    public final long getRemainingTimeMs() {
        return session.getSessionRemainingTimeMs();
    }

    @Override
    public final IObjectWrapper getWrappedSession() {
        // Callers get the Session back by unwrapping, the same way SessionListenerStub unwraps its
        // session wrappers.
        return ObjectWrapper.wrap(session);
    }

    @Override
    public final void setMuted(boolean muted) {
        session.setMuted(muted);
    }

    @Override
    public final void onStartRequest(Bundle bundle) {
        session.onStartRequest(bundle);
    }

    @Override
    public final void onResumeRequest(Bundle bundle) {
        session.onResumeRequest(bundle);
    }

    @Override
    public final void onEndRequest(Bundle bundle) {
        session.onEndRequest(bundle);
    }

    @Override
    public final void onSuspendRequest(Bundle bundle) {
        session.onSuspendRequest(bundle);
    }

    @Override
    public final void onStateUpdate(Bundle bundle) {
        session.onStateUpdate(bundle);
    }
}
