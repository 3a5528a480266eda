/*
 * Location-change callback that gets the location inside an IObjectWrapper instead of a Location.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IOnMyLocationChangeListener extends IInterface {
    void onMyLocationChanged(IObjectWrapper location) throws RemoteException;
}
