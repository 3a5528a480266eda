/*
 * Binder interface for the cast context. Through it a caller can register a callback, read the
 * version and extras, and reach the session manager and discovery service. It can also toggle
 * recording and send a namespaced message.
 */
package cast.session;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface ICastContext extends IInterface {

    void setCallback(IContextCallbacks callbacks) throws RemoteException;

    int getVersion() throws RemoteException;

    Bundle getExtras() throws RemoteException;

    SessionManager getSessionManager() throws RemoteException;

    IDiscoveryService getDiscovery() throws RemoteException;

    void setRecording(boolean recording) throws RemoteException;

    void sendMessage(String namespace, Map args) throws RemoteException;
}
