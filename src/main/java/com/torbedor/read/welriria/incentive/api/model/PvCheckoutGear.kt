/*
 * Describes one checkout gear entry that Gson decodes from JSON: coin and bonus amounts, bonus
 * cycle settings, a label with its type and countdown, and nested lists of pay methods and
 * retention configs. Only countDown is a var, so it can change after parsing while every other
 * field stays fixed. writeToParcel and CheckoutGearCreator handle the fields in one fixed order.
 * Each nested list is written as a presence flag, then a size, then each element through that
 * element's own writeToParcel or CREATOR. Any change to the fields must be made in both places, in
 * the same order.
 */
package com.torbedor.read.welriria.incentive.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PvCheckoutGear(
    // 支付项类型
    @SerializedName("element_type")
    val elementType: String? = null,

    // 档位标识
    @SerializedName("gear_id")
    val gearId: String? = null,

    // 货源类型
    @SerializedName("source_type")
    val sourceType: Int = 0,

    // 是否推荐
    @SerializedName("recommend")
    val recommend: Int = 0,

    // 阅读币数量
    @SerializedName("coin_amount")
    val coinAmount: Int = 0,

    // 赠币数量
    @SerializedName("bonus_amount")
    val bonusAmount: Int = 0,

    // 首次赠币数量
    @SerializedName("first_bonus_amount")
    val firstBonusAmount: Int = 0,

    // 每日赠币数量
    @SerializedName("daily_bonus_amount")
    val dailyBonusAmount: Int = 0,

    // 权益类型
    @SerializedName("equity_type")
    val benefitType: Int = 0,

    // 赠币周期
    @SerializedName("base_cycle")
    val baseCycle: Int = 0,

    // 赠币周期数
    @SerializedName("base_cycle_count")
    val baseCycleCount: Int = 0,

    // 标签内容
    @SerializedName("mark")
    val mark: String? = null,

    // 标签类型 1-文本角标 2-充赠比 3-倒计时 4-带文本角标的倒计时
    @SerializedName("mark_type")
    val markType: Int = 0,

    // 倒计时时间
    @SerializedName("count_down")
    var countDown: Int = 0,
    // 支付方式列表
    @SerializedName("pay_ways")
    val payWays: List<PvCheckoutGearPayMethod>? = null,
    // 档位挽留列表
    @SerializedName("retentions")
    val gearRetainList: List<PvRetainGearConfig>? = null,
) : Parcelable {

    /**
     * Returns true only for the two countdown mark types (3 or 4) when countDown is positive. For
     * example, markType 3 with countDown 0 returns false, so an unset or finished timer counts as
     * no countdown.
     */
    fun isCountDownType(): Boolean {
        return (markType == MARK_TYPE_COUNT_DOWN ||
                markType == MARK_TYPE_TEXT_COUNT_DOWN) &&
                countDown > 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(elementType)
        dest.writeString(gearId)
        dest.writeInt(sourceType)
        dest.writeInt(recommend)
        dest.writeInt(coinAmount)
        dest.writeInt(bonusAmount)
        dest.writeInt(firstBonusAmount)
        dest.writeInt(dailyBonusAmount)
        dest.writeInt(benefitType)
        dest.writeInt(baseCycle)
        dest.writeInt(baseCycleCount)
        dest.writeString(mark)
        dest.writeInt(markType)
        // This writes the current value, which may differ from the parsed one because countDown is
        // a var.
        dest.writeInt(countDown)
        // Each nullable list gets a 0/1 flag before its size, so null and an empty list stay
        // distinct. Null writes 0; an empty list writes 1 and then size 0.
        if (payWays == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(payWays.size)
            payWays.forEach {
                // Elements are written inline with no header of their own, so the reader must call
                // PvCheckoutGearPayMethod.CREATOR exactly size times.
                it.writeToParcel(dest, flags)
            }
        }
        if (gearRetainList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(gearRetainList.size)
            gearRetainList.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }

    class CheckoutGearCreator : Parcelable.Creator<PvCheckoutGear> {
        override fun createFromParcel(parcel: Parcel): PvCheckoutGear {
            val elementType = parcel.readString()
            val gearId = parcel.readString()
            val sourceType = parcel.readInt()
            val recommend = parcel.readInt()
            val coinAmount = parcel.readInt()
            val bonusAmount = parcel.readInt()
            val firstBonusAmount = parcel.readInt()
            val dailyBonusAmount = parcel.readInt()
            val benefitType = parcel.readInt()
            val baseCycle = parcel.readInt()
            val baseCycleCount = parcel.readInt()
            val mark = parcel.readString()
            val markType = parcel.readInt()
            val countDown = parcel.readInt()
            var payWayList: ArrayList<PvCheckoutGearPayMethod>? = null
            // Reads the flag written by writeToParcel. Any nonzero value means a size and that
            // many elements follow.
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                // ArrayList(size) only presizes the capacity. Elements are then added one at a
                // time, in the order they were written.
                payWayList = ArrayList(size)
                for (i in 0 until size) {
                    payWayList.add(PvCheckoutGearPayMethod.CREATOR.createFromParcel(parcel))
                }
            }
            var gearRetainList: ArrayList<PvRetainGearConfig>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                gearRetainList = ArrayList(size)
                for (i in 0 until size) {
                    gearRetainList.add(PvRetainGearConfig.CREATOR.createFromParcel(parcel))
                }
            }
            // Arguments are positional, so they must follow the constructor's parameter order.
            return PvCheckoutGear(
                elementType,
                gearId,
                sourceType,
                recommend,
                coinAmount,
                bonusAmount,
                firstBonusAmount,
                dailyBonusAmount,
                benefitType,
                baseCycle,
                baseCycleCount,
                mark,
                markType,
                countDown,
                payWayList,
                gearRetainList,
            )
        }

        override fun newArray(size: Int): Array<PvCheckoutGear?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * These are the values for markType and match the label types 1 to 4 listed in the field
         * comment.
         */
        const val MARK_TYPE_TEXT = 1
        const val MARK_TYPE_GIFT_RATIO = 2
        const val MARK_TYPE_COUNT_DOWN = 3
        const val MARK_TYPE_TEXT_COUNT_DOWN = 4

        @JvmField
        val CREATOR: Parcelable.Creator<PvCheckoutGear> = CheckoutGearCreator()
    }
}
