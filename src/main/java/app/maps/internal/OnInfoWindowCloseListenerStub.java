package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import mapsbinder.BaseStub;
import mapsbinder.IMarkerDelegate;
import mapsbinder.MarkerDelegateHelper;
import mapsbinder.ParcelUtils;

/**
 * Receiving side for info-window closes. Only code 1 is served; any other code returns false.
 */
public abstract class OnInfoWindowCloseListenerStub extends BaseStub implements IOnInfoWindowCloseListener {
    public OnInfoWindowCloseListenerStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowCloseListener");
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i != 1) {
            return false;
        }
        IMarkerDelegate marker = MarkerDelegateHelper.asInterface(parcel.readStrongBinder());
        // This check runs before onInfoWindowClose, so a rejected parcel never reaches the
        // listener.
        ParcelUtils.enforceNoDataAvail(parcel);
        onInfoWindowClose(marker);
        parcel2.writeNoException();
        return true;
    }

    @Override
    public abstract void onInfoWindowClose(IMarkerDelegate iMarkerDelegate) throws RemoteException;
}
