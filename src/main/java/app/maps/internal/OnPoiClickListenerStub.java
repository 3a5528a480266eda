/*
 * Receiving side of the point-of-interest click callback. For code 1, dispatchTransaction rebuilds
 * a PoiInfo through its CREATOR, calls enforceNoDataAvail, then calls the abstract onPoiClick and
 * writes a reply with no exception.
 */
package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import mapsbinder.BaseStub;
import mapsbinder.ParcelUtils;
import mapsmodel.PoiInfo;

public abstract class OnPoiClickListenerStub extends BaseStub implements IOnPoiClickListener {
    public OnPoiClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnPoiClickListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any other code returns false without reading data.
        if (code != 1) {
            return false;
        }
        PoiInfo poiInfo = (PoiInfo) ParcelUtils.readParcelable(data, PoiInfo.CREATOR);
        ParcelUtils.enforceNoDataAvail(data);
        onPoiClick(poiInfo);
        reply.writeNoException();
        return true;
    }

    @Override
    public abstract void onPoiClick(PoiInfo poiInfo) throws RemoteException;
}
