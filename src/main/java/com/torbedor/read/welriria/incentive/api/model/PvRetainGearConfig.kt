/*
 * Holds a retention setting: a target gear id, a retention type and a countdown, mapped from JSON
 * keys by Gson. It is written to a Parcel as two nullable strings followed by one int, and read
 * back in that order.
 */
package com.torbedor.read.welriria.incentive.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 保留档位配置
 */
data class PvRetainGearConfig(
    @SerializedName("target_gear_id") val targetGearId: String? = null,
    @SerializedName("retention_type") val retentionType: String? = null, // 挽留策略
    @SerializedName("count_down") val countDown: Int = 0, // 倒计时
): Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The order here must match createFromParcel. A null string stays null after the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(targetGearId)
        parcel.writeString(retentionType)
        parcel.writeInt(countDown)
    }

    companion object CREATOR : Parcelable.Creator<PvRetainGearConfig> {
        override fun createFromParcel(parcel: Parcel): PvRetainGearConfig {
            // countDown is read last, after the two strings.
            return PvRetainGearConfig(
                targetGearId = parcel.readString(),
                retentionType = parcel.readString(),
                countDown = parcel.readInt()
            )
        }

        @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
        override fun newArray(size: Int): Array<PvRetainGearConfig?> {
            return arrayOfNulls(size)
        }
    }
}
