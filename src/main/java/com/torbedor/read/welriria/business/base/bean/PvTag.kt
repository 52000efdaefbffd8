/*
 * Pairs a tag id with its name and supports both parceling and Java serialization, so lists of
 * tags can travel inside PvIntroduceBean. The two strings are written and read back in the same
 * id-then-name order.
 */
package com.torbedor.read.welriria.business.base.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class PvTag(
    var id: String?,
    var name: String?
) : Parcelable,Serializable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<PvTag> {
        override fun createFromParcel(parcel: Parcel): PvTag {
            return PvTag(parcel)
        }

        override fun newArray(size: Int): Array<PvTag?> {
            return arrayOfNulls(size)
        }
    }
}
