/*
 * Binder interface over one session, whose operations SessionWrapper forwards to a Session. It
 * reports remaining time, hands out the wrapped session and sets mute. It also receives start,
 * resume, end, suspend and state-update requests, each as a Bundle.
 */
package cast.session;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface ISessionService extends IInterface
{
    long getRemainingTimeMs() throws RemoteException;

    IObjectWrapper getWrappedSession() throws RemoteException;

    void setMuted(boolean muted) throws RemoteException;

    void onStartRequest(Bundle bundle) throws RemoteException;

    void onResumeRequest(Bundle bundle) throws RemoteException;

    void onEndRequest(Bundle bundle) throws RemoteException;

    void onSuspendRequest(Bundle bundle) throws RemoteException;

    void onStateUpdate(Bundle bundle) throws RemoteException;
}
