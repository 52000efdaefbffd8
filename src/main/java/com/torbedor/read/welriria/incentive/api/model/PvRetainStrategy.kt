/*
 * Holds a retain strategy read from JSON by Gson (id, trigger_count, count_down) and passes it
 * between Android components as a Parcelable. The fields go in and come out in a fixed order:
 * string, int, long.
 */
package com.torbedor.read.welriria.incentive.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PvRetainStrategy(
    @SerializedName("id")
    val strategyId: String = "",
    @SerializedName("trigger_count")
    val showTotalCount: Int = 0,
    @SerializedName("count_down")
    val countDownTime: Long = 0L
): Parcelable{
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(strategyId)
        dest.writeInt(showTotalCount)
        dest.writeLong(countDownTime)
    }
    companion object CREATOR : Parcelable.Creator<PvRetainStrategy> {
       override fun createFromParcel(parcel: Parcel): PvRetainStrategy {
            // The reads must stay in the same order as writeToParcel, or every field after a
            // mismatch gets the wrong value.
            return PvRetainStrategy(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong()
            )
       }
        override fun newArray(size: Int): Array<PvRetainStrategy?> = arrayOfNulls(size)
    }
}
