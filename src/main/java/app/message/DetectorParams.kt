/*
 * Carries the detector settings across a Parcel. Fields are written and read one by one in a
 * single fixed order.
 */
package app.message

import android.os.Parcel
import android.os.Parcelable
import app.wear.messaging.MessageParcel

/** What the watch's speech detector is told: its name and, on start, language, window (s) and silence settings. */
class DetectorParams(
    val detectorName: String?,
    val language: String? = null,
    val detectDuration: Double? = null,
    val silenceToStop: Long = -1L,
    val listenToText: Long = 0L,
    val ignoreSilence: Long = 0L,
) : MessageParcel() {
    /**
     * Reads in exactly the order writeToParcel writes, so reordering either side shifts every
     * later field. readValue gives back the boxed Double, or null when no duration was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString(), parcel.readValue(null) as Double?,
        parcel.readLong(), parcel.readLong(), parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(detectorName)
        parcel.writeString(language)
        // writeValue is used instead of a primitive double so that a null duration stays distinct
        // from 0.0.
        parcel.writeValue(detectDuration)
        parcel.writeLong(silenceToStop)
        parcel.writeLong(listenToText)
        parcel.writeLong(ignoreSilence)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<DetectorParams> {
            override fun createFromParcel(parcel: Parcel) = DetectorParams(parcel)
            override fun newArray(size: Int) = arrayOfNulls<DetectorParams>(size)
        }
    }
}
