package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import mapsbinder.BaseStub;
import mapsbinder.IMarkerDelegate;
import mapsbinder.MarkerDelegateHelper;
import mapsbinder.ParcelUtils;

/**
 * Receiving side for info-window content. Code 1 calls getInfoWindow, code 2 calls
 * getInfoContents, and any other code returns false.
 */
public abstract class InfoWindowAdapterStub extends BaseStub implements IInfoWindowAdapter {
    public InfoWindowAdapterStub() {
        super("com.google.android.gms.maps.internal.IInfoWindowAdapter");
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            IMarkerDelegate marker = MarkerDelegateHelper.asInterface(parcel.readStrongBinder());
            ParcelUtils.enforceNoDataAvail(parcel);
            IObjectWrapper infoContents = getInfoContents(marker);
            // The no-exception header has to come before the result, because the caller reads the
            // header first.
            parcel2.writeNoException();
            ParcelUtils.writeStrongInterface(parcel2, infoContents);
            return true;
        }
        IMarkerDelegate marker = MarkerDelegateHelper.asInterface(parcel.readStrongBinder());
        ParcelUtils.enforceNoDataAvail(parcel);
        IObjectWrapper infoWindow = getInfoWindow(marker);
        parcel2.writeNoException();
        ParcelUtils.writeStrongInterface(parcel2, infoWindow);
        return true;
    }

    @Override
    public abstract IObjectWrapper getInfoContents(IMarkerDelegate iMarkerDelegate) throws RemoteException;

    @Override
    public abstract IObjectWrapper getInfoWindow(IMarkerDelegate iMarkerDelegate) throws RemoteException;
}
