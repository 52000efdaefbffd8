/*
 * Holds one preference entry with a selection flag and an optional list of nested entries, and
 * flattens the whole tree into a Parcel. writeToParcel and CREATOR must keep the same field order,
 * and both handle children depth-first by recursion.
 */
package com.torbedor.read.welriria.mine.entity

import android.os.Parcel
import android.os.Parcelable

data class PvUserPreferenceInfo(val id: String?, val name: String, val level: Int, var is_selected: Boolean, var children:List<PvUserPreferenceInfo>?) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeInt(level)
        dest.writeInt(if (is_selected) 1 else 0)
        // A leading 0 or 1 marks whether children is null, so a null list and an empty list stay
        // distinct after a round trip.
        if (children == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(children!!.size)
            for (child in children!!) {
                // Each child writes its full subtree in place, so the reader must recurse in the
                // same order.
                child.writeToParcel(dest, flags)
            }
        }
    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<PvUserPreferenceInfo> = object :Parcelable.Creator<PvUserPreferenceInfo>{
            override fun createFromParcel(source: Parcel): PvUserPreferenceInfo {
                return PvUserPreferenceInfo(
                    source.readString(),
                    source.readString()!!,
                    source.readInt(),
                    source.readInt()!=0,
                    source.let { parcel ->
                        if(parcel.readInt()==0) null else {
                            // The count is read only after a presence flag of 1.
                            val size = parcel.readInt()
                            ArrayList<PvUserPreferenceInfo>(size).also { list ->
                                repeat(size){
                                    list += CREATOR.createFromParcel(parcel)
                                }
                            }
                        } },
                )
            }

            override fun newArray(size: Int): Array<PvUserPreferenceInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
