/*
 * Holds one collection's metadata as plain strings and passes it between Android components by
 * hand-written parceling. writeToParcel writes the ten fields in declaration order.
 * CollectionCreator reads them back in that same order, so the two lists must change together. The
 * companion exposes the creator under the name the framework looks up.
 */
package com.torbedor.read.welriria.mine.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Ignore

data class PvCollectionEntity(
    var collection_code: String = "",
    var collection_title: String = "",
    var collection_type: String = "",
    var collection_video_count: String = "",
    var collection_desc: String = "",
    var collection_cover: String = "",
    var collection_publish_time: String = "",
    var collection_update_time: String = "",
    var collection_create_time: String = "",
    var collection_record_number: String = "",
) : Parcelable {

    @Ignore
    constructor() : this("")

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order is the wire format; inserting or reordering a write shifts every later read
        // in createFromParcel.
        dest.writeString(this.collection_code)
        dest.writeString(this.collection_title)
        dest.writeString(this.collection_type)
        dest.writeString(this.collection_video_count)
        dest.writeString(this.collection_desc)
        dest.writeString(this.collection_cover)
        dest.writeString(this.collection_publish_time)
        dest.writeString(this.collection_update_time)
        dest.writeString(this.collection_create_time)
        dest.writeString(this.collection_record_number)
    }

    class CollectionCreator : Parcelable.Creator<PvCollectionEntity>{
        override fun createFromParcel(parcel: Parcel): PvCollectionEntity {
            // The !! holds because the fields are non-null Strings, so writeToParcel never writes
            // a null string.
            return PvCollectionEntity(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        /**
         * The framework fills the returned slots itself.
         */
        override fun newArray(size: Int): Array<PvCollectionEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PvCollectionEntity> = CollectionCreator()
    }
}
