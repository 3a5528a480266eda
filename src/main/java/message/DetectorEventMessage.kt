/*
 * Parcels a detector event between phone and watch. The detector name and error text are written
 * in a fixed order, and the Parcel constructor reads them back in that order.
 */
package message

import android.os.Parcel
import android.os.Parcelable
import app.wear.messaging.MessageParcel

/** A watch message of a detector: its name and, from the watch, an error text. */
class DetectorEventMessage(val detectorName: String?, val errorMessage: String? = null) : MessageParcel() {
    /**
     * Reads in the order writeToParcel writes; swapping either side would mix up name and error.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(detectorName)
        parcel.writeString(errorMessage)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<DetectorEventMessage> {
            override fun createFromParcel(parcel: Parcel) = DetectorEventMessage(parcel)
            override fun newArray(size: Int) = arrayOfNulls<DetectorEventMessage>(size)
        }
    }
}
