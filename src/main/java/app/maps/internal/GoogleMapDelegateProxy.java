/*
 * Client-side binder proxy for the remote map delegate. Each method fills a parcel from the base
 * class with its arguments and sends it under a fixed transaction code. Calls with no result use
 * transact. Calls with a result use transactAndRead, read the value from the reply and recycle
 * that parcel before returning. Arguments are written in a fixed order that the receiving side
 * must read back in the same order. Binder results become typed delegates, either through helper
 * classes or, for projection and UI settings, through a local-interface lookup with a proxy
 * fallback. The class has no fields of its own and imposes no order on calls.
 */
package app.maps.internal;

import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.dynamic.IObjectWrapper;
import mapsbinder.BaseProxy;
import mapsbinder.IFeatureLayerDelegate;
import mapsbinder.IGroundOverlayDelegate;
import mapsbinder.IIndoorBuildingDelegate;
import mapsbinder.IMapCapabilitiesDelegate;
import mapsbinder.IMarkerDelegate;
import mapsbinder.IPolygonDelegate;
import mapsbinder.IPolylineDelegate;
import mapsbinder.ITileOverlayDelegate;
import mapsbinder.ICircleDelegate;
import mapsbinder.CircleDelegateHelper;
import mapsbinder.GroundOverlayDelegateHelper;
import mapsbinder.PolygonDelegateHelper;
import mapsbinder.PolylineDelegateHelper;
import mapsbinder.TileOverlayDelegateHelper;
import mapsbinder.FeatureLayerDelegateHelper;
import mapsbinder.IndoorBuildingDelegateHelper;
import mapsbinder.MapCapabilitiesDelegateHelper;
import mapsbinder.MarkerDelegateHelper;
import mapsbinder.ParcelUtils;
import mapsmodel.CircleOptions;
import mapsmodel.GroundOverlayOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import mapsmodel.PolygonOptions;
import mapsmodel.PolylineOptions;
import mapsmodel.TileOverlayOptions;
import mapsmodel.FeatureLayerOptions;
import mapsmodel.MapStyleOptions;

public final class GoogleMapDelegateProxy extends BaseProxy implements IGoogleMapDelegate {
    /**
     * Package-private, so only code in this package can wrap a binder here; the descriptor string
     * passed up must match the descriptor the remote implementation uses, or the interface check
     * on the far side fails.
     */
    GoogleMapDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    /**
     * The listener is written as a strong binder so the remote side can call back into this
     * process; removeOnMapCapabilitiesChangedListener sends the same payload shape under a
     * different code.
     */
    @Override
    public final void addOnMapCapabilitiesChangedListener(IOnMapCapabilitiesChangedListener iOnMapCapabilitiesChangedListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnMapCapabilitiesChangedListener);
        transact(110, obtainParcel);
    }

    /**
     * Sends only the camera-update wrapper; moveCamera writes the identical payload, so the
     * transaction code alone decides which remote operation runs.
     */
    @Override
    public final void animateCamera(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iObjectWrapper);
        transact(5, obtainParcel);
    }

    /**
     * Wrapper first, callback second; the receiving side reads positionally, so reordering these
     * writes would hand each argument to the wrong slot.
     */
    @Override
    public final void animateCameraWithCallback(IObjectWrapper iObjectWrapper, ICameraCallback iCameraCallback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iObjectWrapper);
        ParcelUtils.writeStrongInterface(obtainParcel, iCameraCallback);
        transact(6, obtainParcel);
    }

    /**
     * The duration sits between the two interfaces, e.g. a 500 ms animation is written as wrapper,
     * int 500, callback; no range check is made on the int here.
     */
    @Override
    public final void animateCameraWithDurationAndCallback(IObjectWrapper iObjectWrapper, int durationMs, ICameraCallback iCameraCallback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iObjectWrapper);
        obtainParcel.writeInt(durationMs);
        ParcelUtils.writeStrongInterface(obtainParcel, iCameraCallback);
        transact(7, obtainParcel);
    }

    /**
     * No arguments, so the parcel from obtainParcel is sent as obtained and no reply is read.
     */
    @Override
    public final void clear() throws RemoteException {
        transact(14, obtainParcel());
    }

    /**
     * The position is read out before recycle because a recycled parcel goes back to the pool and
     * can be reused; skipping recycle would keep the reply parcel out of the pool.
     */
    @Override
    public final CameraPosition getCameraPosition() throws RemoteException {
        Parcel transactAndRead = transactAndRead(1, obtainParcel());
        CameraPosition cameraPosition = (CameraPosition) ParcelUtils.readParcelable(transactAndRead, CameraPosition.CREATOR);
        transactAndRead.recycle();
        return cameraPosition;
    }

    /**
     * Sends the options and turns the binder in the reply into a feature-layer delegate through
     * its helper; the add* methods at the end follow the same request-and-wrap shape.
     */
    @Override
    public final IFeatureLayerDelegate getFeatureLayer(FeatureLayerOptions featureLayerOptions) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, featureLayerOptions);
        Parcel transactAndRead = transactAndRead(112, obtainParcel);
        IFeatureLayerDelegate asInterface = FeatureLayerDelegateHelper.asInterface(transactAndRead.readStrongBinder());
        transactAndRead.recycle();
        return asInterface;
    }

    /**
     * Empty request; the reply holds one binder that the indoor-building helper wraps.
     */
    @Override
    public final IIndoorBuildingDelegate getFocusedBuilding() throws RemoteException {
        Parcel transactAndRead = transactAndRead(44, obtainParcel());
        IIndoorBuildingDelegate asInterface = IndoorBuildingDelegateHelper.asInterface(transactAndRead.readStrongBinder());
        transactAndRead.recycle();
        return asInterface;
    }

    /**
     * Only the ready callback is sent and no reply is read, so the map arrives later through that
     * callback rather than as a return value.
     */
    @Override
    public final void getMapAsync(IOnMapReadyCallback iOnMapReadyCallback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnMapReadyCallback);
        transact(53, obtainParcel);
    }

    /**
     * Same shape as getFocusedBuilding, with the capabilities helper doing the wrapping.
     */
    @Override
    public final IMapCapabilitiesDelegate getMapCapabilities() throws RemoteException {
        Parcel transactAndRead = transactAndRead(109, obtainParcel());
        IMapCapabilitiesDelegate asInterface = MapCapabilitiesDelegateHelper.asInterface(transactAndRead.readStrongBinder());
        transactAndRead.recycle();
        return asInterface;
    }

    /**
     * Returns the raw int from the reply with no mapping, so this and setMapType pass the same
     * integer scale through unchanged.
     */
    @Override
    public final int getMapType() throws RemoteException {
        Parcel transactAndRead = transactAndRead(15, obtainParcel());
        int readInt = transactAndRead.readInt();
        transactAndRead.recycle();
        return readInt;
    }

    /**
     * The max and min zoom getters differ only in transaction code; mixing the codes up would
     * return the other bound with no error.
     */
    @Override
    public final float getMaxZoomLevel() throws RemoteException {
        Parcel transactAndRead = transactAndRead(2, obtainParcel());
        float readFloat = transactAndRead.readFloat();
        transactAndRead.recycle();
        return readFloat;
    }

    @Override
    public final float getMinZoomLevel() throws RemoteException {
        Parcel transactAndRead = transactAndRead(3, obtainParcel());
        float readFloat = transactAndRead.readFloat();
        transactAndRead.recycle();
        return readFloat;
    }

    /**
     * The Location is rebuilt through its CREATOR, the same pattern getCameraPosition uses.
     */
    @Override
    public final Location getMyLocation() throws RemoteException {
        Parcel transactAndRead = transactAndRead(23, obtainParcel());
        Location location = (Location) ParcelUtils.readParcelable(transactAndRead, Location.CREATOR);
        transactAndRead.recycle();
        return location;
    }

    /**
     * Unlike the helper-based getters, the binder is resolved inline: a null binder gives null, a
     * binder owned by this process yields its local object directly, and any other binder gets a
     * new ProjectionDelegateProxy.
     */
    @Override
    public final IProjectionDelegate getProjection() throws RemoteException {
        Parcel transactAndRead = transactAndRead(26, obtainParcel());
        IBinder binder = transactAndRead.readStrongBinder();
        IProjectionDelegate iProjectionDelegate = null;
        if (binder != null) {
            // queryLocalInterface returns an object only for a binder in this process registered
            // under this exact descriptor; the instanceof check also sends a local object of some
            // other type down the proxy branch.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
            if (localInterface instanceof IProjectionDelegate) {
                iProjectionDelegate = (IProjectionDelegate) localInterface;
            } else {
                iProjectionDelegate = new ProjectionDelegateProxy(binder);
            }
        }
        // Recycle comes after readStrongBinder, which must run on the live reply parcel.
        transactAndRead.recycle();
        return iProjectionDelegate;
    }

    /**
     * Same inline lookup as getProjection with the UI-settings descriptor; every call that gets a
     * remote binder creates a fresh UiSettingsDelegateProxy.
     */
    @Override
    public final IUiSettingsDelegate getUiSettings() throws RemoteException {
        Parcel transactAndRead = transactAndRead(25, obtainParcel());
        IBinder binder = transactAndRead.readStrongBinder();
        IUiSettingsDelegate iUiSettingsDelegate = null;
        if (binder != null) {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
            if (localInterface instanceof IUiSettingsDelegate) {
                iUiSettingsDelegate = (IUiSettingsDelegate) localInterface;
            } else {
                iUiSettingsDelegate = new UiSettingsDelegateProxy(binder);
            }
        }
        transactAndRead.recycle();
        return iUiSettingsDelegate;
    }

    /**
     * The boolean getters read the reply through ParcelUtils.readBoolean, while the matching
     * setters write their flag with writeInt as 1 or 0.
     */
    @Override
    public final boolean isBuildingsEnabled() throws RemoteException {
        Parcel transactAndRead = transactAndRead(40, obtainParcel());
        boolean readBoolean = ParcelUtils.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return readBoolean;
    }

    @Override
    public final boolean isIndoorEnabled() throws RemoteException {
        Parcel transactAndRead = transactAndRead(19, obtainParcel());
        boolean readBoolean = ParcelUtils.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return readBoolean;
    }

    @Override
    public final boolean isMyLocationEnabled() throws RemoteException {
        Parcel transactAndRead = transactAndRead(21, obtainParcel());
        boolean readBoolean = ParcelUtils.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return readBoolean;
    }

    @Override
    public final boolean isTrafficEnabled() throws RemoteException {
        Parcel transactAndRead = transactAndRead(17, obtainParcel());
        boolean readBoolean = ParcelUtils.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return readBoolean;
    }

    /**
     * Same payload as animateCamera; only the transaction code differs.
     */
    @Override
    public final void moveCamera(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iObjectWrapper);
        transact(4, obtainParcel);
    }

    /**
     * Lifecycle calls are forwarded one-to-one as they arrive; nothing here checks that onCreate
     * precedes onResume or that onDestroy comes last, so the caller owns the ordering.
     */
    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, bundle);
        transact(54, obtainParcel);
    }

    @Override
    public final void onDestroy() throws RemoteException {
        transact(57, obtainParcel());
    }

    /**
     * Only the entering call carries a bundle; onExitAmbient sends an empty request.
     */
    @Override
    public final void onEnterAmbient(Bundle bundle) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, bundle);
        transact(81, obtainParcel);
    }

    @Override
    public final void onExitAmbient() throws RemoteException {
        transact(82, obtainParcel());
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        transact(58, obtainParcel());
    }

    @Override
    public final void onPause() throws RemoteException {
        transact(56, obtainParcel());
    }

    @Override
    public final void onResume() throws RemoteException {
        transact(55, obtainParcel());
    }

    /**
     * In-out call: the caller's bundle is sent, and the remote side's contents are read back into
     * that same object, so the caller sees the result in the bundle it passed rather than in a
     * return value.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, bundle);
        Parcel transactAndRead = transactAndRead(60, obtainParcel);
        // The reply starts with an int marker: nonzero means bundle data follows and is read into
        // the caller's object, while 0 skips readFromParcel and leaves the bundle as it was.
        if (transactAndRead.readInt() != 0) {
            bundle.readFromParcel(transactAndRead);
        }
        transactAndRead.recycle();
    }

    /**
     * onStart and onStop use their own codes apart from the other lifecycle calls and also carry
     * no arguments.
     */
    @Override
    public final void onStart() throws RemoteException {
        transact(101, obtainParcel());
    }

    @Override
    public final void onStop() throws RemoteException {
        transact(102, obtainParcel());
    }

    /**
     * Same payload shape as the add call; which listener is removed is decided on the remote side
     * from this binder.
     */
    @Override
    public final void removeOnMapCapabilitiesChangedListener(IOnMapCapabilitiesChangedListener iOnMapCapabilitiesChangedListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnMapCapabilitiesChangedListener);
        transact(111, obtainParcel);
    }

    /**
     * Empty request; setMinZoomPreference and setMaxZoomPreference, which each send one float, set
     * the preferences this clears.
     */
    @Override
    public final void resetMinMaxZoomPreference() throws RemoteException {
        transact(94, obtainParcel());
    }

    /**
     * The flag is encoded with writeInt, true as 1 and false as 0, the encoding every boolean
     * setter here uses.
     */
    @Override
    public final void setBuildingsEnabled(boolean enabled) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeInt(enabled ? 1 : 0);
        transact(41, obtainParcel);
    }

    /**
     * Parcel.writeString accepts null, so a null description is written as a null string rather
     * than failing here.
     */
    @Override
    public final void setContentDescription(String description) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(description);
        transact(61, obtainParcel);
    }

    /**
     * Unlike the other boolean setters, this one reads a reply and returns the boolean the remote
     * side writes back.
     */
    @Override
    public final boolean setIndoorEnabled(boolean enabled) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeInt(enabled ? 1 : 0);
        Parcel transactAndRead = transactAndRead(20, obtainParcel);
        boolean readBoolean = ParcelUtils.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return readBoolean;
    }

    /**
     * The adapter goes out as a binder; when it is an InfoWindowAdapterStub, the remote side's
     * calls arrive in that stub's dispatchTransaction.
     */
    @Override
    public final void setInfoWindowAdapter(IInfoWindowAdapter iInfoWindowAdapter) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iInfoWindowAdapter);
        transact(33, obtainParcel);
    }

    /**
     * Bounds are written as a parcelable with no check on the corners here.
     */
    @Override
    public final void setLatLngBoundsForCameraTarget(LatLngBounds latLngBounds) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, latLngBounds);
        transact(95, obtainParcel);
    }

    @Override
    public final void setLocationSource(ILocationSource iLocationSource) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iLocationSource);
        transact(24, obtainParcel);
    }

    /**
     * Returns the remote side's boolean result, read before the reply is recycled.
     */
    @Override
    public final boolean setMapStyle(MapStyleOptions mapStyleOptions) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, mapStyleOptions);
        Parcel transactAndRead = transactAndRead(91, obtainParcel);
        boolean readBoolean = ParcelUtils.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return readBoolean;
    }

    /**
     * The int is sent as given with no range check.
     */
    @Override
    public final void setMapType(int mapType) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeInt(mapType);
        transact(16, obtainParcel);
    }

    /**
     * Neither zoom setter compares its value with the other bound, e.g. a min of 15 sent after a
     * max of 10 goes through as is.
     */
    @Override
    public final void setMaxZoomPreference(float maxZoom) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeFloat(maxZoom);
        transact(93, obtainParcel);
    }

    @Override
    public final void setMinZoomPreference(float minZoom) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeFloat(minZoom);
        transact(92, obtainParcel);
    }

    @Override
    public final void setMyLocationEnabled(boolean enabled) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeInt(enabled ? 1 : 0);
        transact(22, obtainParcel);
    }

    /**
     * The listener setters from here on share one shape: a single strong-interface write and a
     * transact with no reply read, differing only in listener type and code.
     */
    @Override
    public final void setOnCameraChangeListener(IOnCameraChangeListener iOnCameraChangeListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnCameraChangeListener);
        transact(27, obtainParcel);
    }

    @Override
    public final void setOnCameraIdleListener(IOnCameraIdleListener iOnCameraIdleListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnCameraIdleListener);
        transact(99, obtainParcel);
    }

    @Override
    public final void setOnCameraMoveCanceledListener(IOnCameraMoveCanceledListener iOnCameraMoveCanceledListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnCameraMoveCanceledListener);
        transact(98, obtainParcel);
    }

    @Override
    public final void setOnCameraMoveListener(IOnCameraMoveListener iOnCameraMoveListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnCameraMoveListener);
        transact(97, obtainParcel);
    }

    @Override
    public final void setOnCameraMoveStartedListener(IOnCameraMoveStartedListener iOnCameraMoveStartedListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnCameraMoveStartedListener);
        transact(96, obtainParcel);
    }

    @Override
    public final void setOnCircleClickListener(IOnCircleClickListener iOnCircleClickListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnCircleClickListener);
        transact(89, obtainParcel);
    }

    @Override
    public final void setOnGroundOverlayClickListener(IOnGroundOverlayClickListener iOnGroundOverlayClickListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnGroundOverlayClickListener);
        transact(83, obtainParcel);
    }

    /**
     * The listener receives the IOnIndoorStateChangeListener callbacks declared in this package.
     */
    @Override
    public final void setOnIndoorStateChangeListener(IOnIndoorStateChangeListener iOnIndoorStateChangeListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnIndoorStateChangeListener);
        transact(45, obtainParcel);
    }

    /**
     * An OnInfoWindowClickListenerStub subclass can serve as this binder and receives the click in
     * its dispatchTransaction.
     */
    @Override
    public final void setOnInfoWindowClickListener(IOnInfoWindowClickListener iOnInfoWindowClickListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnInfoWindowClickListener);
        transact(32, obtainParcel);
    }

    /**
     * An OnInfoWindowCloseListenerStub subclass can serve as this binder.
     */
    @Override
    public final void setOnInfoWindowCloseListener(IOnInfoWindowCloseListener iOnInfoWindowCloseListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnInfoWindowCloseListener);
        transact(86, obtainParcel);
    }

    @Override
    public final void setOnInfoWindowLongClickListener(IOnInfoWindowLongClickListener iOnInfoWindowLongClickListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnInfoWindowLongClickListener);
        transact(84, obtainParcel);
    }

    @Override
    public final void setOnMapClickListener(IOnMapClickListener iOnMapClickListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnMapClickListener);
        transact(28, obtainParcel);
    }

    @Override
    public final void setOnMapLoadedCallback(IOnMapLoadedCallback iOnMapLoadedCallback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnMapLoadedCallback);
        transact(42, obtainParcel);
    }

    @Override
    public final void setOnMapLongClickListener(IOnMapLongClickListener iOnMapLongClickListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnMapLongClickListener);
        transact(29, obtainParcel);
    }

    @Override
    public final void setOnMarkerClickListener(IOnMarkerClickListener iOnMarkerClickListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnMarkerClickListener);
        transact(30, obtainParcel);
    }

    @Override
    public final void setOnMarkerDragListener(IOnMarkerDragListener iOnMarkerDragListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnMarkerDragListener);
        transact(31, obtainParcel);
    }

    @Override
    public final void setOnMyLocationButtonClickListener(IOnMyLocationButtonClickListener iOnMyLocationButtonClickListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnMyLocationButtonClickListener);
        transact(37, obtainParcel);
    }

    /**
     * This listener gets the location wrapped in an IObjectWrapper, unlike the click listener,
     * which gets a Location.
     */
    @Override
    public final void setOnMyLocationChangeListener(IOnMyLocationChangeListener iOnMyLocationChangeListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnMyLocationChangeListener);
        transact(36, obtainParcel);
    }

    /**
     * An OnMyLocationClickListenerStub subclass can serve as this binder and unpacks the Location
     * itself.
     */
    @Override
    public final void setOnMyLocationClickListener(IOnMyLocationClickListener iOnMyLocationClickListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnMyLocationClickListener);
        transact(107, obtainParcel);
    }

    /**
     * An OnPoiClickListenerStub subclass can serve as this binder and receives a PoiInfo.
     */
    @Override
    public final void setOnPoiClickListener(IOnPoiClickListener iOnPoiClickListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnPoiClickListener);
        transact(80, obtainParcel);
    }

    @Override
    public final void setOnPolygonClickListener(IOnPolygonClickListener iOnPolygonClickListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnPolygonClickListener);
        transact(85, obtainParcel);
    }

    @Override
    public final void setOnPolylineClickListener(IOnPolylineClickListener iOnPolylineClickListener) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iOnPolylineClickListener);
        transact(87, obtainParcel);
    }

    /**
     * Four ints are written in left, top, right, bottom order, e.g. setPadding(0, 48, 0, 96)
     * writes 0, 48, 0, 96; the remote side reads them positionally, so reordering these writes
     * would shift padding to other edges.
     */
    @Override
    public final void setPadding(int left, int top, int right, int bottom) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeInt(left);
        obtainParcel.writeInt(top);
        obtainParcel.writeInt(right);
        obtainParcel.writeInt(bottom);
        transact(39, obtainParcel);
    }

    @Override
    public final void setTrafficEnabled(boolean enabled) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeInt(enabled ? 1 : 0);
        transact(18, obtainParcel);
    }

    @Override
    public final void setWatermarkEnabled(boolean enabled) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeInt(enabled ? 1 : 0);
        transact(51, obtainParcel);
    }

    /**
     * The callback is written before the wrapper, the reverse of animateCameraWithCallback; the
     * snapshot comes back through the callback, not in a reply.
     */
    @Override
    public final void snapshot(ISnapshotReadyCallback iSnapshotReadyCallback, IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iSnapshotReadyCallback);
        ParcelUtils.writeStrongInterface(obtainParcel, iObjectWrapper);
        transact(38, obtainParcel);
    }

    /**
     * Sends only the callback, with no wrapper argument.
     */
    @Override
    public final void snapshotForTest(ISnapshotReadyCallback iSnapshotReadyCallback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainParcel, iSnapshotReadyCallback);
        transact(71, obtainParcel);
    }

    /**
     * Empty request with no reply read.
     */
    @Override
    public final void stopAnimation() throws RemoteException {
        transact(8, obtainParcel());
    }

    /**
     * Empty request, with the same read-then-recycle pattern as the other boolean getters.
     */
    @Override
    public final boolean useViewLifecycleWhenInFragment() throws RemoteException {
        Parcel transactAndRead = transactAndRead(59, obtainParcel());
        boolean readBoolean = ParcelUtils.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return readBoolean;
    }

    /**
     * Each add* method sends one options parcelable and wraps the binder in the reply with the
     * helper for that shape, reading it before the reply is recycled.
     */
    @Override
    public final ICircleDelegate addCircle(CircleOptions circleOptions) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, circleOptions);
        Parcel transactAndRead = transactAndRead(35, obtainParcel);
        ICircleDelegate asInterface = CircleDelegateHelper.asInterface(transactAndRead.readStrongBinder());
        transactAndRead.recycle();
        return asInterface;
    }

    @Override
    public final IGroundOverlayDelegate addGroundOverlay(GroundOverlayOptions groundOverlayOptions) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, groundOverlayOptions);
        Parcel transactAndRead = transactAndRead(12, obtainParcel);
        IGroundOverlayDelegate asInterface = GroundOverlayDelegateHelper.asInterface(transactAndRead.readStrongBinder());
        transactAndRead.recycle();
        return asInterface;
    }

    @Override
    public final IMarkerDelegate addMarker(MarkerOptions markerOptions) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, markerOptions);
        Parcel transactAndRead = transactAndRead(11, obtainParcel);
        IMarkerDelegate asInterface = MarkerDelegateHelper.asInterface(transactAndRead.readStrongBinder());
        transactAndRead.recycle();
        return asInterface;
    }

    @Override
    public final IPolygonDelegate addPolygon(PolygonOptions polygonOptions) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, polygonOptions);
        Parcel transactAndRead = transactAndRead(10, obtainParcel);
        IPolygonDelegate asInterface = PolygonDelegateHelper.asInterface(transactAndRead.readStrongBinder());
        transactAndRead.recycle();
        return asInterface;
    }

    @Override
    public final IPolylineDelegate addPolyline(PolylineOptions polylineOptions) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, polylineOptions);
        Parcel transactAndRead = transactAndRead(9, obtainParcel);
        IPolylineDelegate asInterface = PolylineDelegateHelper.asInterface(transactAndRead.readStrongBinder());
        transactAndRead.recycle();
        return asInterface;
    }

    @Override
    public final ITileOverlayDelegate addTileOverlay(TileOverlayOptions tileOverlayOptions) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, tileOverlayOptions);
        Parcel transactAndRead = transactAndRead(13, obtainParcel);
        ITileOverlayDelegate asInterface = TileOverlayDelegateHelper.asInterface(transactAndRead.readStrongBinder());
        transactAndRead.recycle();
        return asInterface;
    }
}
