/*
 * Carries a watch detector's result across a Parcel. The Parcel constructor reads the fields in
 * the order writeToParcel writes them, and CREATOR rebuilds instances through that constructor.
 */
package app.wear.messaging

import android.os.Parcel
import android.os.Parcelable

/** A speech detector's message from the watch: what it heard, or a SpeechRecognizer error code. */
class DetectionMessage(val detectorName: String?, val errorCode: Int = 0, val speechStringList: List<String>? = null) :
    MessageParcel() {
    /**
     * The read order is name, then error code, then string list. Changing the order here or in
     * writeToParcel alone would misread every field.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt(), parcel.createStringArrayList())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(detectorName)
        parcel.writeInt(errorCode)
        parcel.writeStringList(speechStringList)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<DetectionMessage> {
            override fun createFromParcel(parcel: Parcel) = DetectionMessage(parcel)
            override fun newArray(size: Int) = arrayOfNulls<DetectionMessage>(size)
        }
    }
}
