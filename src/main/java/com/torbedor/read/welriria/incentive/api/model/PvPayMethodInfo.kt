/*
 * Describes one payment method, with Gson mapping JSON keys to fields through SerializedName. It
 * is written to a Parcel as name, rechargeType, imageUrl, leftImageUrl, accountName and
 * signStatus. It has no length or end marker, so a reader relies entirely on the field order. This
 * matters because PvNewReturningUsrPayData writes these items back to back in its own parcel.
 */
package com.torbedor.read.welriria.incentive.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PvPayMethodInfo(
    @SerializedName("name") val name: String? = null,
    @SerializedName("recharge_type") val rechargeType: Int = 0, // 支付通道
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("left_image_url") val leftImageUrl: String? = null,
    @SerializedName("account_name") val accountName: String? = null,
    @SerializedName("sign_status") val signStatus: Int = 0, // 签约状态
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Null strings are written as null and read back as null. The two ints are written as plain
     * values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(rechargeType)
        parcel.writeString(imageUrl)
        parcel.writeString(leftImageUrl)
        parcel.writeString(accountName)
        parcel.writeInt(signStatus)
    }

    companion object CREATOR : Parcelable.Creator<PvPayMethodInfo> {
        override fun createFromParcel(parcel: Parcel): PvPayMethodInfo {
            // The fields are read in exactly the order writeToParcel wrote them. Swapping any two
            // would shift every later value.
            return PvPayMethodInfo(
                name = parcel.readString(),
                rechargeType = parcel.readInt(),
                imageUrl = parcel.readString(),
                leftImageUrl = parcel.readString(),
                accountName = parcel.readString(),
                signStatus = parcel.readInt()
            )
        }

        @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
        override fun newArray(size: Int): Array<PvPayMethodInfo?> {
            return arrayOfNulls(size)
        }
    }
}
