/*
 * Binder interface returned by ICastContext.getDiscovery. It sets a log level, adds string
 * key-value pairs, and attaches or detaches CallbackBase callbacks by name.
 */
package cast.session;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDiscoveryService extends IInterface {

    void setLogLevel(int level) throws RemoteException;

    void addPair(String key, String value) throws RemoteException;

    void attachCallback(String name, CallbackBase callback) throws RemoteException;

    void detach(String name) throws RemoteException;
}
