/*
 * Lets Android rebuild MessageParcel objects from a Parcel and allocate arrays of them when
 * unparcelling.
 */
package app.wear

import android.os.Parcel
import android.os.Parcelable
import app.wear.messaging.MessageParcel

class WearableParcelCreator : Parcelable.Creator<MessageParcel> {
  override fun createFromParcel(parcel: Parcel): MessageParcel {
    return MessageParcel(parcel)
  }

  override fun newArray(size: Int): Array<MessageParcel?> {
    return arrayOfNulls<MessageParcel>(size)
  }
}
