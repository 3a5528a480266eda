// Stand-in piece of the Cast framework (not served): the session manager's listener binder, whose dispatch methods
// it calls for each session event.
package cast.session;

import android.os.RemoteException;
import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class ListenerStubBase {

    public abstract IObjectWrapper getListenerWrapper();

    public abstract void dispatchSessionEnded(IObjectWrapper session, int error) throws RemoteException;

    public abstract void dispatchSessionEnding(IObjectWrapper session) throws RemoteException;

    public abstract void dispatchResumeFailed(IObjectWrapper session, int error) throws RemoteException;

    public abstract void dispatchResumed(IObjectWrapper session, boolean wasSuspended) throws RemoteException;

    public abstract void dispatchResuming(IObjectWrapper session, String sessionId) throws RemoteException;

    public abstract void dispatchStartFailed(IObjectWrapper session, int error) throws RemoteException;

    public abstract void dispatchStarted(IObjectWrapper session, String sessionId) throws RemoteException;

    public abstract void dispatchStarting(IObjectWrapper session) throws RemoteException;

    public abstract void dispatchSuspended(IObjectWrapper session, int reason) throws RemoteException;
}
