/*
 * Holds one purchasable gear entry. Gson fills it from JSON through the @SerializedName keys, and
 * rechargeType is matched by its own field name. writeToParcel and CREATOR.createFromParcel work
 * as a pair: the reader takes values in exactly the order the writer puts them down. Any field
 * that is added, removed or moved must change in both places together.
 */
package com.torbedor.read.welriria.ixdatra.feed.api.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PvSimpleGear(
    @SerializedName("pid")
    val pid: String,
    @SerializedName("product_id")
    val productId: String,
    @SerializedName("plan_id")
    val planId: String,
    @SerializedName("source_type")
    val sourceType: Int,
    val rechargeType: Int? = null,
    @SerializedName("real_price")
    val realPrice: Int = 0,
    @SerializedName("coin_amount")
    val coinAmount: Int = 0,
    @SerializedName("bonus_amount")
    val bonusAmount: Int = 0,
    @SerializedName("gear_token")
    val gearToken: String? = null,
    @SerializedName("base_cycle_count")
    val vipDuration: Long = 0,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pid)
        dest.writeString(productId)
        dest.writeString(planId)
        dest.writeInt(sourceType)
        // presence flag first, then the value if there is one
        if (rechargeType == null) {
            // For example, null writes only 0, while rechargeType 3 writes 1 and then 3. The
            // reader must therefore take the second int only when the flag is non-zero.
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(rechargeType)
        }
        dest.writeInt(realPrice)
        dest.writeInt(coinAmount)
        dest.writeInt(bonusAmount)
        // gearToken may be null. writeString stores that null, and readString on the reading side
        // returns null again.
        dest.writeString(gearToken)
        dest.writeLong(vipDuration)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PvSimpleGear> {
            // The !! on the first three strings holds because those fields are non-null, so they
            // were always written as real strings.
            override fun createFromParcel(parcel: Parcel): PvSimpleGear = PvSimpleGear(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readLong(),
            )

            override fun newArray(size: Int): Array<PvSimpleGear?> = arrayOfNulls(size)
        }
    }
}
