/*
 * Adapts a typed SessionListener to the ListenerStubBase callbacks. Each dispatch method unwraps
 * the IObjectWrapper into a Session and checks that it is an instance of the class given at
 * construction. Only then does it cast the session and forward it, with the other arguments
 * unchanged, to the matching listener method. An unwrapped null fails isInstance, so it is dropped
 * silently, as are sessions of any other class and every event when the listener is null. A
 * listener therefore sees only the session type it was registered for. getListenerWrapper wraps
 * the listener itself rather than this stub.
 */
package cast.session;

import android.os.RemoteException;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class SessionListenerStub extends ListenerStubBase {

    /**
     * May be null; every dispatch checks it before calling.
     */
    private final SessionListener listener;
    /**
     * Raw Class used at runtime for isInstance and cast, since the listener's type parameter is
     * erased.
     */
    private final Class sessionClass;

    /**
     * Neither argument is checked here; a null sessionClass would make every dispatch throw
     * NullPointerException at isInstance.
     */
    public SessionListenerStub(SessionListener listener, Class sessionClass) {
        this.listener = listener;
        this.sessionClass = sessionClass;
    }

    @Override
    public final IObjectWrapper getListenerWrapper() {
        return ObjectWrapper.wrap(listener);
    }

    @Override
    public final void dispatchSessionEnded(IObjectWrapper sessionWrapper, int error) throws RemoteException {
        Session session = (Session) ObjectWrapper.unwrap(sessionWrapper);
        // If the stub was built for one Session subclass and the event carries a different
        // subclass, isInstance is false and nothing is called.
        if (this.sessionClass.isInstance(session) && this.listener != null) {
            this.listener.onSessionEnded((Session) this.sessionClass.cast(session), error);
        }
    }

    @Override
    public final void dispatchSessionEnding(IObjectWrapper sessionWrapper) throws RemoteException {
        Session session = (Session) ObjectWrapper.unwrap(sessionWrapper);
        if (this.sessionClass.isInstance(session) && this.listener != null) {
            this.listener.onSessionEnding((Session) this.sessionClass.cast(session));
        }
    }

    @Override
    public final void dispatchResumeFailed(IObjectWrapper sessionWrapper, int error) throws RemoteException {
        Session session = (Session) ObjectWrapper.unwrap(sessionWrapper);
        if (this.sessionClass.isInstance(session) && this.listener != null) {
            // The error code is passed through exactly as received.
            this.listener.onSessionResumeFailed((Session) this.sessionClass.cast(session), error);
        }
    }

    @Override
    public final void dispatchResumed(IObjectWrapper sessionWrapper, boolean wasSuspended) throws RemoteException {
        Session session = (Session) ObjectWrapper.unwrap(sessionWrapper);
        if (this.sessionClass.isInstance(session) && this.listener != null) {
            // wasSuspended is forwarded as given, with no check against the session's state.
            this.listener.onSessionResumed((Session) this.sessionClass.cast(session), wasSuspended);
        }
    }

    @Override
    public final void dispatchResuming(IObjectWrapper sessionWrapper, String sessionId) throws RemoteException {
        Session session = (Session) ObjectWrapper.unwrap(sessionWrapper);
        if (this.sessionClass.isInstance(session) && this.listener != null) {
            // sessionId is forwarded as received, even if null, since nothing here checks it.
            this.listener.onSessionResuming((Session) this.sessionClass.cast(session), sessionId);
        }
    }

    @Override
    public final void dispatchStartFailed(IObjectWrapper sessionWrapper, int error) throws RemoteException {
        Session session = (Session) ObjectWrapper.unwrap(sessionWrapper);
        if (this.sessionClass.isInstance(session) && this.listener != null) {
            this.listener.onSessionStartFailed((Session) this.sessionClass.cast(session), error);
        }
    }

    @Override
    public final void dispatchStarted(IObjectWrapper sessionWrapper, String sessionId) throws RemoteException {
        Session session = (Session) ObjectWrapper.unwrap(sessionWrapper);
        if (this.sessionClass.isInstance(session) && this.listener != null) {
            // The started event passes its session id through unchecked, the same as the resuming
            // event.
            this.listener.onSessionStarted((Session) this.sessionClass.cast(session), sessionId);
        }
    }

    @Override
    public final void dispatchStarting(IObjectWrapper sessionWrapper) throws RemoteException {
        Session session = (Session) ObjectWrapper.unwrap(sessionWrapper);
        if (this.sessionClass.isInstance(session) && this.listener != null) {
            this.listener.onSessionStarting((Session) this.sessionClass.cast(session));
        }
    }

    @Override
    public final void dispatchSuspended(IObjectWrapper sessionWrapper, int reason) throws RemoteException {
        Session session = (Session) ObjectWrapper.unwrap(sessionWrapper);
        if (this.sessionClass.isInstance(session) && this.listener != null) {
            // The suspend reason is passed through exactly as received, like the error codes.
            this.listener.onSessionSuspended((Session) this.sessionClass.cast(session), reason);
        }
    }
}
