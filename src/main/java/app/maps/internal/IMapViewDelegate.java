/*
 * Remote entry point that creates map, lite-map and Street View delegates from wrapped host
 * objects and options, and reports the API version, lifecycle delegate and map holder. Every call
 * declares RemoteException, so each one can fail across the process boundary.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import mapsbinder.ILifecycleDelegate;

public interface IMapViewDelegate extends IInterface {
    ILiteMapViewDelegate createLiteMapViewDelegate(IObjectWrapper iObjectWrapper) throws RemoteException;

    IMapFragmentDelegate createMapDelegate(IObjectWrapper iObjectWrapper, GoogleMapOptions googleMapOptions) throws RemoteException;

    IStreetViewPanoramaFragmentDelegate createStreetViewDelegate(IObjectWrapper iObjectWrapper) throws RemoteException;

    IStreetViewPanoramaDelegate createStreetViewPanoramaDelegate(IObjectWrapper iObjectWrapper, StreetViewPanoramaOptions streetViewPanoramaOptions) throws RemoteException;

    int getApiVersion() throws RemoteException;

    ILifecycleDelegate getLifecycleDelegate() throws RemoteException;

    IMapDelegateHolder getMap() throws RemoteException;

    /**
     * initialize and initializeWithOptions take the same parameter list and differ only by name.
     */
    void initialize(IObjectWrapper iObjectWrapper, int i) throws RemoteException;

    void initializeWithOptions(IObjectWrapper iObjectWrapper, int i) throws RemoteException;

    void onCreate(IObjectWrapper iObjectWrapper) throws RemoteException;
}
