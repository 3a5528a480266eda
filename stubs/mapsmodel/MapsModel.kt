// Stand-in for the Google Maps model classes that the map delegate proxy and the POI listener stub name under this
// package and the maps stand-in's model does not hold: a point of interest, and the options of the calls the map
// view never makes (nothing creates those).
package mapsmodel

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.parcelCreator

/** A named place on the map that can be tapped. */
class PoiInfo(@JvmField val latLng: LatLng, @JvmField val placeId: String, @JvmField val name: String) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        latLng.writeToParcel(dest, flags)
        dest.writeString(placeId)
        dest.writeString(name)
    }

    companion object {
        @JvmField val CREATOR = parcelCreator { PoiInfo(LatLng.CREATOR.createFromParcel(it), it.readString()!!, it.readString()!!) }
    }
}

abstract class CircleOptions : Parcelable
abstract class GroundOverlayOptions : Parcelable
abstract class PolygonOptions : Parcelable
abstract class PolylineOptions : Parcelable
abstract class TileOverlayOptions : Parcelable
abstract class FeatureLayerOptions : Parcelable
abstract class MapStyleOptions : Parcelable
