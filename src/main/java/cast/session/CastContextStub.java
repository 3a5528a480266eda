/*
 * Binder-side base for the cast context. Subclasses implement the seven ICastContext operations,
 * and the static factory turns a raw IBinder into a usable ICastContext. The constructor passes
 * the superclass the same descriptor string that asInterface looks up.
 */
package cast.session;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public abstract class CastContextStub
        extends com.google.android.gms.internal.cast.x_2 implements ICastContext {

    protected CastContextStub() {
        super("com.google.android.gms.cast.framework.ICastContext");
    }

    // Returns the local implementation when available, otherwise a proxy to the remote binder.
    public static ICastContext asInterface(IBinder binder) {
        // A null binder gives null rather than a proxy, so callers must check the result.
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.cast.framework.ICastContext");
        // queryLocalInterface returns a non-null value only for a binder in this process. The
        // instanceof test also turns away an unrelated local interface, which then falls through
        // to the proxy.
        if (localInterface instanceof ICastContext) {
            return (ICastContext) localInterface;
        }
        return new CastContextProxy(binder);
    }

    @Override
    public abstract void setCallback(IContextCallbacks callbacks) throws RemoteException;

    @Override
    public abstract int getVersion() throws RemoteException;

    @Override
    public abstract Bundle getExtras() throws RemoteException;

    @Override
    public abstract SessionManager getSessionManager() throws RemoteException;

    @Override
    public abstract IDiscoveryService getDiscovery() throws RemoteException;

    @Override
    public abstract void setRecording(boolean recording) throws RemoteException;

    @Override
    public abstract void sendMessage(String namespace, Map args) throws RemoteException;
}
