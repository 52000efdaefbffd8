/*
 * Holds a video author's code, name, avatar and category name, and parcels them as four strings in
 * declaration order.
 */
package com.torbedor.read.welriria.mine.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Ignore

data class PvVideoAuthorInfo(
    var author_code:String = "",
    var author_name:String = "",
    var author_avatar:String = "",
    var author_category_name:String? = ""
): Parcelable {
    /**
     * The no-argument constructor fills an empty author_code and leaves the other defaults, and
     * Room is told to ignore it.
     */
    @Ignore
    constructor() : this("")

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(author_code)
        dest.writeString(author_name)
        dest.writeString(author_avatar)
        dest.writeString(author_category_name)
    }

    companion object{
        @JvmField
        val CREATOR = object :Parcelable.Creator<PvVideoAuthorInfo>{
            // Fields are read in write order. The first three use !!, so a null there throws,
            // while author_category_name may come back null.
            override fun createFromParcel(source: Parcel): PvVideoAuthorInfo {
                return PvVideoAuthorInfo(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                )
            }

            override fun newArray(size: Int): Array<PvVideoAuthorInfo?> {
                return arrayOfNulls(size)
            }
        }

    }
}
