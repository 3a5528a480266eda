// Stand-in for the Google Maps SDK's delegate and callback interfaces that nothing serves: only the members that
// GoogleMapDelegateProxy, IMapViewDelegate and the listener stubs beside them call. The maps stand-in answers the
// map delegate in this process (com.google.android.gms.maps.MapDelegateBinder).
package app.maps.internal

import android.os.IBinder
import android.os.IInterface
import android.os.RemoteException
import com.google.android.gms.dynamic.IObjectWrapper
import mapsbinder.BaseProxy
import mapsbinder.IMarkerDelegate
import mapsmodel.PoiInfo

/** Reaches a map delegate's binder through GoogleMapDelegateProxy, as a caller in another process would. */
object GoogleMapDelegateHelper {
    @JvmStatic fun asInterface(binder: IBinder): IGoogleMapDelegate = GoogleMapDelegateProxy(binder)
}

interface IInfoWindowAdapter : IInterface {
    @Throws(RemoteException::class) fun getInfoContents(marker: IMarkerDelegate?): IObjectWrapper?
    @Throws(RemoteException::class) fun getInfoWindow(marker: IMarkerDelegate?): IObjectWrapper?
}

interface IOnInfoWindowCloseListener : IInterface {
    @Throws(RemoteException::class) fun onInfoWindowClose(marker: IMarkerDelegate?)
}

interface IOnPoiClickListener : IInterface {
    @Throws(RemoteException::class) fun onPoiClick(poi: PoiInfo?)
}

interface IProjectionDelegate : IInterface
class ProjectionDelegateProxy(remote: IBinder) :
    BaseProxy(remote, "com.google.android.gms.maps.internal.IProjectionDelegate"), IProjectionDelegate

interface IUiSettingsDelegate : IInterface
class UiSettingsDelegateProxy(remote: IBinder) :
    BaseProxy(remote, "com.google.android.gms.maps.internal.IUiSettingsDelegate"), IUiSettingsDelegate

interface ICameraCallback : IInterface
interface ILocationSource : IInterface
interface ISnapshotReadyCallback : IInterface
interface IOnCameraChangeListener : IInterface
interface IOnCameraIdleListener : IInterface
interface IOnCameraMoveCanceledListener : IInterface
interface IOnCameraMoveListener : IInterface
interface IOnCameraMoveStartedListener : IInterface
interface IOnCircleClickListener : IInterface
interface IOnGroundOverlayClickListener : IInterface
interface IOnInfoWindowLongClickListener : IInterface
interface IOnMapCapabilitiesChangedListener : IInterface
interface IOnMapClickListener : IInterface
interface IOnMapLoadedCallback : IInterface
interface IOnMapLongClickListener : IInterface
interface IOnMapReadyCallback : IInterface
interface IOnMarkerClickListener : IInterface
interface IOnMarkerDragListener : IInterface
interface IOnMyLocationButtonClickListener : IInterface
interface IOnPolygonClickListener : IInterface
interface IOnPolylineClickListener : IInterface

// What IMapViewDelegate's factory calls hand out.
interface ILiteMapViewDelegate : IInterface
interface IMapFragmentDelegate : IInterface
interface IStreetViewPanoramaDelegate : IInterface
interface IMapDelegateHolder : IInterface
interface IStreetViewPanoramaFragmentDelegate : IInterface
