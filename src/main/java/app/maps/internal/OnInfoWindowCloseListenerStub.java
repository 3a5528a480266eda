/*
 * Receiving side of the info-window close callback. dispatchTransaction accepts only code 1, reads
 * the marker binder, calls enforceNoDataAvail, calls the abstract onInfoWindowClose and then
 * writes a reply with no exception and no result.
 */
package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import mapsbinder.BaseStub;
import mapsbinder.IMarkerDelegate;
import mapsbinder.MarkerDelegateHelper;
import mapsbinder.ParcelUtils;

public abstract class OnInfoWindowCloseListenerStub extends BaseStub implements IOnInfoWindowCloseListener {
    public OnInfoWindowCloseListenerStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowCloseListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any code other than 1 returns false without touching data or reply.
        if (code != 1) {
            return false;
        }
        IMarkerDelegate marker = MarkerDelegateHelper.asInterface(data.readStrongBinder());
        ParcelUtils.enforceNoDataAvail(data);
        onInfoWindowClose(marker);
        reply.writeNoException();
        return true;
    }

    @Override
    public abstract void onInfoWindowClose(IMarkerDelegate marker) throws RemoteException;
}
