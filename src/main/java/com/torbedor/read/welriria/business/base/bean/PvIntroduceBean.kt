/*
 * Carries a series' introductory details and can pass between components either as a Parcelable or
 * through Java serialization. writeToParcel and the Parcel constructor must list the fields in the
 * same order. Android calls the CREATOR companion to rebuild an instance, and nested tags go
 * through PvTag's own CREATOR.
 */
package com.torbedor.read.welriria.business.base.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.ArrayList

data class PvIntroduceBean(
    var id: String?,
    var name: String?,
    var description: String?,
    var recommend: String?,
    val cover_url: String?,
    val hor_cover: String?,
    val series_number: Int = 0,
    var current_count: Int = 0,
    var work_state: Int = 0,
    var score: Float = 0f,
    var source: String?,
    var third_info_id: String?,
    var third_series_id: String?,
    var content_tags: ArrayList<PvTag>? = ArrayList()
) : Parcelable,Serializable{
    /**
     * Reads fields in exactly the order writeToParcel writes them, so moving one read shifts every
     * later field. A null tag list written by writeTypedList comes back null here, not empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(PvTag))

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(recommend)
        parcel.writeString(cover_url)
        parcel.writeString(hor_cover)
        parcel.writeInt(series_number)
        parcel.writeInt(current_count)
        parcel.writeInt(work_state)
        parcel.writeFloat(score)
        parcel.writeString(source)
        parcel.writeString(third_info_id)
        parcel.writeString(third_series_id)
        parcel.writeTypedList(content_tags)
    }

    /**
     * Named CREATOR so the platform finds it as the class's static creator field.
     */
    companion object CREATOR : Parcelable.Creator<PvIntroduceBean> {
        override fun createFromParcel(parcel: Parcel): PvIntroduceBean {
            return PvIntroduceBean(parcel)
        }

        override fun newArray(size: Int): Array<PvIntroduceBean?> {
            return arrayOfNulls(size)
        }
    }


}
