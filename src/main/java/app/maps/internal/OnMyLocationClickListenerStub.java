/*
 * Receiving side of the location-click callback. For code 1, dispatchTransaction rebuilds the
 * Location through its CREATOR, calls enforceNoDataAvail, then calls the abstract
 * onMyLocationClick and writes a reply with no exception.
 */
package app.maps.internal;

import android.location.Location;
import android.os.Parcel;
import android.os.RemoteException;

import mapsbinder.BaseStub;
import mapsbinder.ParcelUtils;

public abstract class OnMyLocationClickListenerStub extends BaseStub implements IOnMyLocationClickListener {
    public OnMyLocationClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMyLocationClickListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any other code returns false without touching data or reply.
        if (code != 1) {
            return false;
        }
        Location location = (Location) ParcelUtils.readParcelable(data, Location.CREATOR);
        ParcelUtils.enforceNoDataAvail(data);
        onMyLocationClick(location);
        reply.writeNoException();
        return true;
    }

    @Override
    public abstract void onMyLocationClick(Location location) throws RemoteException;
}
