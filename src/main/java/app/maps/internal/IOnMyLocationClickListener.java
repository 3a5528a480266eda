/*
 * Location-click callback taking a plain Location, which OnMyLocationClickListenerStub unpacks
 * from the parcel.
 */
package app.maps.internal;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOnMyLocationClickListener extends IInterface {
    void onMyLocationClick(Location location) throws RemoteException;
}
