/*
 * Defines a base Parcelable wear message with no fields: nothing is written, nothing is read, and
 * CREATOR comes from WearableParcelCreator.
 */
package app.wear.messaging

import android.os.Parcel
import android.os.Parcelable
import app.wear.WearableParcelCreator

open class MessageParcel : Parcelable {

    constructor()

    /**
     * Reads nothing from the parcel.
     */
    constructor(parcel: Parcel) : this()

    // The base message carries no fields to write.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR = WearableParcelCreator()
    }

}
