// Stand-in for the Google Maps service's map (its renderer is not here): the binder that GoogleMap's
// GoogleMapDelegateProxy talks to, answered in this process. It keeps the markers, the camera and the my-location
// layer as state, draws nothing, and sends taps on the map to the listener binders it was handed.
package com.google.android.gms.maps

import android.location.Location
import android.os.IBinder
import android.os.Parcel
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import mapsbinder.BaseStub
import mapsbinder.IMarkerDelegate
import mapsbinder.ParcelUtils
import mapsmodel.PoiInfo

internal class MapDelegateBinder : BaseStub("com.google.android.gms.maps.internal.IGoogleMapDelegate") {
    private val markers = mutableListOf<MarkerDelegate>()
    private var camera = CameraPosition(LatLng(0.0, 0.0), 0f)
    private var myLocationEnabled = false
    private val listeners = mutableMapOf<Int, IBinder?>()

    /** The map's handle to one marker; the options it was added with are its state. */
    private class MarkerDelegate(val options: MarkerOptions) : BaseStub(IMarkerDelegate::class.java.name), IMarkerDelegate {
        override fun dispatchTransaction(code: Int, data: Parcel, reply: Parcel?, flags: Int) = false
    }

    /** The transaction codes are GoogleMapDelegateProxy's; only the calls the map view makes are answered. */
    override fun dispatchTransaction(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            1 -> return answer(reply) { ParcelUtils.writeParcelable(it, camera) }
            5 -> (ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(data.readStrongBinder())) as CameraUpdate)
                .let { camera = CameraPosition(it.target, it.zoom) }
            11 -> {
                val marker = MarkerDelegate(ParcelUtils.readParcelable(data, MarkerOptions.CREATOR) as MarkerOptions)
                markers.add(marker)
                return answer(reply) { it.writeStrongBinder(marker) }
            }
            14 -> markers.clear()
            21 -> return answer(reply) { it.writeInt(if (myLocationEnabled) 1 else 0) }
            22 -> myLocationEnabled = ParcelUtils.readBoolean(data)
            INFO_WINDOW_CLICK, POI_CLICK, MY_LOCATION_CLICK -> listeners[code] = data.readStrongBinder()
            else -> return false
        }
        return answer(reply) {}
    }

    private fun answer(reply: Parcel?, write: (Parcel) -> Unit): Boolean {
        reply?.writeNoException()
        reply?.let(write)
        return true
    }

    /** A tap on a shown marker's info window. */
    fun clickInfoWindow(marker: IBinder) {
        if (markers.any { it === marker }) tap(INFO_WINDOW_CLICK) { it.writeStrongBinder(marker) }
    }

    /** A tap on the my-location dot, which is there only while the layer is on. */
    fun clickMyLocation(location: Location) {
        if (myLocationEnabled) tap(MY_LOCATION_CLICK) { ParcelUtils.writeParcelable(it, location) }
    }

    fun clickPoi(poi: PoiInfo) = tap(POI_CLICK) { ParcelUtils.writeParcelable(it, poi) }

    /** Calls the listener set under [setter] with its one callback, code 1, as the service would. */
    private fun tap(setter: Int, write: (Parcel) -> Unit) {
        val listener = listeners[setter] ?: return
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(listener.interfaceDescriptor!!)
            write(data)
            listener.transact(1, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    private companion object {
        const val INFO_WINDOW_CLICK = 32
        const val POI_CLICK = 80
        const val MY_LOCATION_CLICK = 107
    }
}
