/*
 * Holds a tag value and an id that defaults to the empty string, and parcels both as strings.
 * createFromParcel reads them back in the order they are written: value, then id.
 */
package com.torbedor.read.welriria.ixdatra.feed.api.bean

import android.os.Parcel
import android.os.Parcelable

data class PvTag(
    val value: String,
    val id: String = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
        dest.writeString(id)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PvTag> {
            override fun createFromParcel(parcel: Parcel): PvTag = PvTag(
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<PvTag?> = arrayOfNulls(size)
        }
    }
}
