/*
 * Receiving side of the info-window adapter. dispatchTransaction reads the marker binder, calls
 * enforceNoDataAvail, calls one of the two abstract methods that subclasses supply and writes the
 * returned wrapper into the reply.
 */
package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import mapsbinder.BaseStub;
import mapsbinder.IMarkerDelegate;
import mapsbinder.MarkerDelegateHelper;
import mapsbinder.ParcelUtils;

public abstract class InfoWindowAdapterStub extends BaseStub implements IInfoWindowAdapter {
    public InfoWindowAdapterStub() {
        super("com.google.android.gms.maps.internal.IInfoWindowAdapter");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Code 1 goes to getInfoWindow and code 2 to getInfoContents; any other code returns false
        // without reading data, leaving the call unhandled.
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            IMarkerDelegate marker = MarkerDelegateHelper.asInterface(data.readStrongBinder());
            ParcelUtils.enforceNoDataAvail(data);
            IObjectWrapper infoContents = getInfoContents(marker);
            // writeNoException comes before the result because the caller reads the exception
            // header first; if the abstract method throws, neither is written.
            reply.writeNoException();
            ParcelUtils.writeStrongInterface(reply, infoContents);
            return true;
        }
        IMarkerDelegate marker = MarkerDelegateHelper.asInterface(data.readStrongBinder());
        ParcelUtils.enforceNoDataAvail(data);
        IObjectWrapper infoWindow = getInfoWindow(marker);
        reply.writeNoException();
        ParcelUtils.writeStrongInterface(reply, infoWindow);
        return true;
    }

    @Override
    public abstract IObjectWrapper getInfoContents(IMarkerDelegate marker) throws RemoteException;

    @Override
    public abstract IObjectWrapper getInfoWindow(IMarkerDelegate marker) throws RemoteException;
}
