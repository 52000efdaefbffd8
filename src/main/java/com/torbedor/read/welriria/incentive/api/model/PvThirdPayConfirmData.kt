/*
 * Bundles the chosen checkout gear, its optional pay way, the optional pay method info and a
 * returning-user flag into one Parcelable for passing between Android components. writeToParcel
 * writes the nested Parcelables inline in a fixed order, with an int flag before each nullable
 * one, and createFromParcel reads them back in that same order.
 */
package com.torbedor.read.welriria.incentive.api.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 三方支付确认数据结构。
 * 包含用户当前选择的档位、支付方式、使用的支付方式信息、是否为回归用户档位。
 */
data class PvThirdPayConfirmData(
    val gear: PvCheckoutGear,                           // 当前选择的档位
    val payWay: PvCheckoutGearPayMethod?,               // 档位下的支付方式
    val payMethodInfo: PvPayMethodInfo?,                // 当前使用的支付方式信息
    val isReturnUsrGear: Boolean                        // 是否为回归用户档位
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<PvThirdPayConfirmData> {
        override fun createFromParcel(parcel: Parcel): PvThirdPayConfirmData {
            // Each nullable field is read only after its flag. A 0 means null and nothing follows,
            // and any other value means that object's own fields come next.
            return PvThirdPayConfirmData(
                gear = PvCheckoutGear.CREATOR.createFromParcel(parcel),
                payWay = if (parcel.readInt() == 0) null else PvCheckoutGearPayMethod.CREATOR.createFromParcel(parcel),
                payMethodInfo = if (parcel.readInt() == 0) null else PvPayMethodInfo.CREATOR.createFromParcel(parcel),
                isReturnUsrGear = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PvThirdPayConfirmData?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    /**
     * Any change to the write order or the flags must be matched in createFromParcel, since the
     * reader has no field names to go by.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        gear.writeToParcel(dest, flags)
        if (payWay == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            payWay.writeToParcel(dest, flags)
        }
        if (payMethodInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            payMethodInfo.writeToParcel(dest, flags)
        }
        dest.writeInt(if (isReturnUsrGear) 1 else 0)
    }
}
