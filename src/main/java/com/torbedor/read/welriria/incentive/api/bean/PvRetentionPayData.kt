/*
 * Holds a retention offer (strategy, gear, scheme id) together with tracking and payment context,
 * and moves it between JSON and Android Parcels. Gson writes only the four non-transient fields,
 * so the tracking fields, countdown, trigger flag and payment method survive a parcel round trip
 * but are not kept in JSON storage. saveSPTime records when the data was stored, and together with
 * the gear's countTime it drives the remaining-seconds calculation.
 */
package com.torbedor.read.welriria.incentive.api.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.incentive.api.model.PvCashierPaymentMethod
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.api.model.PvRetainStrategy

data class PvRetentionPayData constructor(
    // 挽留策略
    @SerializedName("strategy")
    val strategy: PvRetainStrategy,
    // 挽留体系档位
    @SerializedName("gear")
    val gear: PvGear,
    // 挽留方案ID
    @SerializedName("schemeId")
    val schemeId: String,

    @Transient var event_position: String? = null,
    @Transient var event_scene: Int? = null,   // 埋点
    @Transient var event_juId: String? = null,
    @Transient var event_juName: String? = null,
    @Transient var event_episodeId: String? = null,
    @Transient var event_episodeName: String? = null,
    @Transient var event_page: String? = null,
    @Transient var event_pageType: String? = null,

    @Transient var remaining_countdown_time: Long? = null,  // 剩余倒计时
    @Transient var isTriggeredByOfficialPayment: Boolean = true,  // 是否由拉正常支付触发    默认是
    @Transient var cashierPaymentMethod: PvCashierPaymentMethod? = null,  // 支付方式
    // 用于记录挽留数据存入SP的时间
    @SerializedName("save_time")
    var saveSPTime: Long = 0L,

) : Parcelable {
    override fun describeContents(): Int = 0
    /**
     * Fields are written in a fixed order that createFromParcel reads back one for one, so adding,
     * removing or reordering a field here without the same change there shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        strategy.writeToParcel(dest, flags)
        gear.writeToParcel(dest, flags)
        dest.writeString(schemeId)

        dest.writeString(event_position)
        // Each nullable value gets a presence flag first, 0 for null or 1 followed by the value,
        // because writeInt and writeLong cannot carry null.
        if (event_scene == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(event_scene!!)
        }
        dest.writeString(event_juId)
        dest.writeString(event_juName)
        dest.writeString(event_episodeId)
        dest.writeString(event_episodeName)
        dest.writeString(event_page)
        dest.writeString(event_pageType)

        if (remaining_countdown_time == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(remaining_countdown_time!!)
        }
        // The boolean travels as an int, 1 for true, and is read back as nonzero.
        dest.writeInt(if (isTriggeredByOfficialPayment) 1 else 0)
        if (cashierPaymentMethod == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            cashierPaymentMethod!!.writeToParcel(dest, flags)
        }
        dest.writeLong(saveSPTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PvRetentionPayData> = object : Parcelable.Creator<PvRetentionPayData> {
            override fun createFromParcel(parcel: Parcel): PvRetentionPayData {
                // The arguments are positional and evaluated left to right, so each read takes
                // from the parcel in writeToParcel's order; schemeId is asserted non-null because
                // it is written from a non-null field.
                return PvRetentionPayData(
                    PvRetainStrategy.CREATOR.createFromParcel(parcel),
                    PvGear.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else PvCashierPaymentMethod.CREATOR.createFromParcel(parcel),
                    parcel.readLong(),
                )
            }

            override fun newArray(size: Int): Array<PvRetentionPayData?> = arrayOfNulls(size)
        }
    }

    // 计算剩余时间（秒）
    val remainderTime: Long
        get() {
            // The store time plus countTime scaled by 1000, minus now, is truncated to seconds:
            // saveSPTime 1,000,000, countTime 60 and now 1,030,000 give 30,000 ms, so 30; once the
            // window has passed the result turns negative.
            gear?.let {
                return (saveSPTime + gear.countTime * 1000 - System.currentTimeMillis()) / 1000
            }
            return 0
        }
}
