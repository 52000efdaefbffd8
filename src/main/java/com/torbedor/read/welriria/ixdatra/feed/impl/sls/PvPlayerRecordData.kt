/*
 * Carries one playback record across Android Parcel boundaries: writeToParcel writes timestamp,
 * duration and startCount in that order, and the nested Creator, exposed to the framework as
 * CREATOR, reads them back.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.sls

import android.os.Parcel
import android.os.Parcelable

data class PvPlayerRecordData(
    var timestamp: String = "",    //记录时间戳
    var duration: Long = 0,        //观看时长
    var startCount: Int = 0
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(timestamp)
        dest.writeLong(duration)
        dest.writeInt(startCount)
    }

    class Creator : Parcelable.Creator<PvPlayerRecordData> {
        override fun createFromParcel(parcel: Parcel): PvPlayerRecordData {
            // Reads must follow the write order above; a null timestamp string makes the !! throw.
            return PvPlayerRecordData(parcel.readString()!!, parcel.readLong(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<PvPlayerRecordData?> {
            return arrayOfNulls(size)
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PvPlayerRecordData> = Creator()
    }
}
