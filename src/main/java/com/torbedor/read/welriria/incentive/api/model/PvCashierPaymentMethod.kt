/*
 * Holds one cashier payment method that Gson reads from the name, recharge_type and image_url JSON
 * keys, and passes it between Android components as a Parcelable. writeToParcel and
 * CashierPaymentMethodCreator must keep the same field order: string, int, string.
 */
package com.torbedor.read.welriria.incentive.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PvCashierPaymentMethod(

    // 支付方式名称
    @SerializedName("name")
    val name: String? = null,

    // 支付方式类型
    @SerializedName("recharge_type")
    val rechargeType: Int = 0,

    // 支付方式图标
    @SerializedName("image_url")
    val imageUrl: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order must match createFromParcel exactly. writeString accepts null, so a missing
        // name or image comes back as null after unparceling.
        dest.writeString(name)
        dest.writeInt(rechargeType)
        dest.writeString(imageUrl)
    }

    class CashierPaymentMethodCreator : Parcelable.Creator<PvCashierPaymentMethod> {
        override fun createFromParcel(parcel: Parcel): PvCashierPaymentMethod {
            return PvCashierPaymentMethod(
                name = parcel.readString(),
                rechargeType = parcel.readInt(),
                imageUrl = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PvCashierPaymentMethod?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PvCashierPaymentMethod> = CashierPaymentMethodCreator()
    }
}
