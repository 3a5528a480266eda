// Stand-in for Google Maps (its renderer is not here): positions, markers and the camera, parcelled as they cross
// the map delegate's binder.
package com.google.android.gms.maps.model

import android.os.Parcel
import android.os.Parcelable
import mapsbinder.IMarkerDelegate
import mapsbinder.ParcelUtils

/** Each model class writes its fields in order and reads them back in the same order. */
internal inline fun <reified T> parcelCreator(crossinline read: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = read(source)
    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    companion object {
        @JvmField val CREATOR = parcelCreator { LatLng(it.readDouble(), it.readDouble()) }
    }
}

class MarkerOptions : Parcelable {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String?) = apply { this.title = title }
    fun snippet(snippet: String?) = apply { this.snippet = snippet }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelUtils.writeParcelable(dest, position)
        dest.writeString(title)
        dest.writeString(snippet)
    }

    companion object {
        @JvmField val CREATOR = parcelCreator {
            MarkerOptions().apply {
                position = ParcelUtils.readParcelable(it, LatLng.CREATOR) as LatLng?
                title = it.readString()
                snippet = it.readString()
            }
        }
    }
}

/** A marker on the map; [delegate] is the map's handle to it. */
class Marker internal constructor(
    internal val delegate: IMarkerDelegate, val position: LatLng?, val title: String?, val snippet: String?
)

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        target.writeToParcel(dest, flags)
        dest.writeFloat(zoom)
    }

    companion object {
        @JvmField val CREATOR = parcelCreator { CameraPosition(LatLng.CREATOR.createFromParcel(it), it.readFloat()) }
    }
}

/** Named by the map delegate's camera-bounds call, which the map view never makes: nothing creates one. */
abstract class LatLngBounds : Parcelable
