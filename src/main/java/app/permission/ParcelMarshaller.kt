/*
 * Converts Parcelable objects to raw bytes and back, using pooled Parcels that are recycled once
 * the bytes or the rebuilt object exist.
 */
package app.permission

import android.os.Parcel
import android.os.Parcelable

object ParcelMarshaller {
    fun marshall(parcelable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        parcelable.writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes
    }

    fun unmarshall(bytes: ByteArray): Parcel {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // Rewound so reads start at the first byte; the caller owns this Parcel and must recycle
        // it.
        parcel.setDataPosition(0)
        return parcel
    }

    fun <T : Parcelable?> unmarshall(bytes: ByteArray, creator: Parcelable.Creator<T>): T {
        val parcel = unmarshall(bytes)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }
}
