/*
 * Callback taking the clicked marker's delegate; OnInfoWindowClickListenerStub is its receiving
 * side.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import mapsbinder.IMarkerDelegate;

public interface IOnInfoWindowClickListener extends IInterface {
    void onInfoWindowClick(IMarkerDelegate marker) throws RemoteException;
}
