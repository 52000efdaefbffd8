/*
 * Carries one payment option for a checkout price tier: Gson fills its twelve constructor fields
 * from the JSON keys in the annotations, and Parcelable support lets it travel between Android
 * components. writeToParcel writes those twelve fields in a fixed order, and CREATOR reads them
 * back in the same order. The mutable properties in the class body are set after construction and
 * are not written to the parcel.
 */
package com.torbedor.read.welriria.incentive.api.model

import android.os.Parcel
import android.os.Parcelable
import cashier.PvPriceInfo
import com.google.gson.annotations.SerializedName

/**
 * 收银台付费档位支付方式
 *
 */
data class PvCheckoutGearPayMethod(
    @SerializedName("recharge_type")
    val rechargeType: Int = 0,
    @SerializedName("product_id")
    val productId: String? = null,
    @SerializedName("plan_id")
    val planId: String? = null,
    @SerializedName("real_price")
    val realPrice: Int = 0,
    @SerializedName("base_price")
    val basePrice: Int = 0,
    @SerializedName("discount_price")
    val discountPrice: Int = 0,
    @SerializedName("sub_stage")
    val subStage: Int = 0,
    @SerializedName("gear_token")
    val gearToken: String? = null,
    @SerializedName("user_discount")
    val userDiscount: Int = 0,
    @SerializedName("cycle_desc")
    val cycleDesc: String? = null,
    @SerializedName("gift_bonus")
    val giftBonus: Int = 0,
    @SerializedName("mark")
    val payMethodMark: String? = null,
) : Parcelable {

    /**
     * Because these properties are declared in the class body, they are left out of the data class
     * equals, hashCode, toString and copy, and they come back as null or false after a parcel
     * round trip.
     */
    var usPriceInfo: PvPriceInfo? = null

    var localPriceInfo: PvPriceInfo? = null

    // 动态档位 本地机型差价fen
    var diffLocal: String? = null

    // 动态档位，已经完成档位阶段推荐, 不再展示其他阶段特惠
    var hidePhasedSpecialOffers = false


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel exactly. Changing one side
        // alone shifts every later value into the wrong field.
        dest.writeInt(rechargeType)
        dest.writeString(productId)
        dest.writeString(planId)
        dest.writeInt(realPrice)
        dest.writeInt(basePrice)
        dest.writeInt(discountPrice)
        dest.writeInt(subStage)
        dest.writeString(gearToken)
        dest.writeInt(userDiscount)
        dest.writeString(cycleDesc)
        dest.writeInt(giftBonus)
        dest.writeString(payMethodMark)
    }

    companion object CREATOR : Parcelable.Creator<PvCheckoutGearPayMethod> {
        override fun createFromParcel(parcel: Parcel): PvCheckoutGearPayMethod {
            // The arguments are positional and follow the constructor order, so each read must
            // line up with the corresponding write.
            return PvCheckoutGearPayMethod(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PvCheckoutGearPayMethod?> {
            return arrayOfNulls(size)
        }
    }

}
