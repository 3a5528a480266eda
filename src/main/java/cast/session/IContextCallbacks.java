/*
 * Callback interface registered through ICastContext.setCallback. It exposes a wrapped object plus
 * start and stop hooks.
 */
package cast.session;

import android.os.IInterface;
import android.os.RemoteException;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface IContextCallbacks extends IInterface
{
    IObjectWrapper getWrapper() throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;
}
