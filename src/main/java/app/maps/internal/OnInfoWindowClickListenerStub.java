/*
 * Receiving side of the info-window click callback. dispatchTransaction accepts only code 1, reads
 * the marker binder, calls enforceNoDataAvail, calls the abstract onInfoWindowClick and then
 * writes a reply with no exception and no result.
 */
package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import mapsbinder.BaseStub;
import mapsbinder.IMarkerDelegate;
import mapsbinder.ParcelUtils;
import mapsbinder.MarkerDelegateHelper;

public abstract class OnInfoWindowClickListenerStub extends BaseStub implements IOnInfoWindowClickListener {
    public OnInfoWindowClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any code other than 1 returns false without touching data or reply.
        if (code != 1) {
            return false;
        }
        IMarkerDelegate marker = MarkerDelegateHelper.asInterface(data.readStrongBinder());
        ParcelUtils.enforceNoDataAvail(data);
        onInfoWindowClick(marker);
        reply.writeNoException();
        return true;
    }

    @Override
    public abstract void onInfoWindowClick(IMarkerDelegate marker) throws RemoteException;
}
