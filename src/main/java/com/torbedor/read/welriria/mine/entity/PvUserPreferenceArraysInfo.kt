/*
 * Wraps a nullable list of PvUserPreferenceInfo for parceling. writeToParcel writes a presence
 * flag, then the size, then each element in turn. ArraysInfoCreator reads in the same sequence to
 * rebuild the list.
 */
package com.torbedor.read.welriria.mine.entity

import android.os.Parcel
import android.os.Parcelable

data class PvUserPreferenceArraysInfo(
    val list: List<PvUserPreferenceInfo>?
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A flag of 0 means null, while an empty list writes 1 then 0, so null and empty survive
        // as different values.
        if (list == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(list.size)
            list.forEach {
                // Elements are written inline with no per-item marker, e.g. two items give 1, 2,
                // item, item, so the reader must use PvUserPreferenceInfo.CREATOR.
                it.writeToParcel(dest, flags)
            }
        }
    }

    class ArraysInfoCreator: Parcelable.Creator<PvUserPreferenceArraysInfo> {
        override fun createFromParcel(parcel: Parcel): PvUserPreferenceArraysInfo {
            val list = if (parcel.readInt() == 0) null
            else {
                val size = parcel.readInt()
                // Presized to the stored count.
                ArrayList<PvUserPreferenceInfo>(size).apply {
                    for (i in 0 until size) {
                        add(PvUserPreferenceInfo.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            return PvUserPreferenceArraysInfo(list)
        }

        override fun newArray(size: Int): Array<PvUserPreferenceArraysInfo?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PvUserPreferenceArraysInfo> = ArraysInfoCreator()
    }
}
