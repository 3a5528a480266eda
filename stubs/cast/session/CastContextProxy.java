// Stand-in piece of the Cast framework (not served): the ICastContext of a binder in another process. No Cast
// framework process runs here, so each call fails as a call to an unreachable process does.
package cast.session;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Map;

final class CastContextProxy implements ICastContext {

    private final IBinder binder;

    CastContextProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    private static RemoteException unreachable() {
        return new RemoteException("No Cast framework process to reach");
    }

    @Override
    public void setCallback(IContextCallbacks callbacks) throws RemoteException {
        throw unreachable();
    }

    @Override
    public int getVersion() throws RemoteException {
        throw unreachable();
    }

    @Override
    public Bundle getExtras() throws RemoteException {
        throw unreachable();
    }

    @Override
    public SessionManager getSessionManager() throws RemoteException {
        throw unreachable();
    }

    @Override
    public IDiscoveryService getDiscovery() throws RemoteException {
        throw unreachable();
    }

    @Override
    public void setRecording(boolean recording) throws RemoteException {
        throw unreachable();
    }

    @Override
    public void sendMessage(String namespace, Map args) throws RemoteException {
        throw unreachable();
    }
}
