/*
 * A row model for a payment list, made of an integer type chosen from the companion constants, an
 * untyped data payload, and flags for selection and price animation. Most constructors set these
 * fields directly, while the (source_type, gear_style, data) constructor derives type and
 * selection from those codes and from a PvGear payload. isGearItem and isRetainGear group type
 * codes for callers, and clone gives a shallow copy. The Parcelable part carries no field values.
 */
package com.torbedor.read.welriria.incentive.web.business.base.bean

import android.os.Parcel
import android.os.Parcelable

import com.torbedor.read.welriria.incentive.api.model.PvGear

import kotlin.Throws

class PvPayInfoItem : Cloneable, Parcelable {
    /**
     * Zero matches none of the constants below, so an item left at 0 is neither a gear item nor a
     * retain item.
     */
    var type = 0
    var data: Any? = null
    var isSelect = false
    var needShowPriceAnim =false
    var isReplaceAndShowAnim=false

    constructor()
    constructor(data: Any?) : this() {
        this.data = data
    }

    constructor(data: Any?, type: Int, isSelect: Boolean, isReplaceAndShowAnim: Boolean) : this() {
        this.data = data
        this.type = type
        this.isSelect = isSelect
        this.isReplaceAndShowAnim = isReplaceAndShowAnim
    }

    constructor(itemType: Int, data: Any?) : this(data) {
        this.type = itemType
    }

    /**
     * With source_type 0, only gear_style 66 sets a type, and source_type values other than 0,
     * 1050 and 1060 leave type at 0. Example: source_type 1060, gear_style -1 and a PvGear with
     * benefitType 2 first gets SUBCRIBE_BENEFIT_ITEM and then SUBSCRIBE_COINS, because the
     * benefitType check runs last.
     */
    constructor(source_type: Int = 0, gear_style: Int, data: Any) : this(data) {
        when (source_type) {
            0 -> {
                if (gear_style == 66) {
                    type = TITLE
                }
            }

            1050 -> {
                // A PvGear with recommend 1 starts selected; any other payload still becomes
                // RECHARGE, only unselected.
                if (data is PvGear) {
                    // 推荐挡位
                    if (data.recommend == 1) {
                        isSelect = true
                    }
                }
                type = RECHARGE
            }

            1060 -> {
                // SUBCRIBE is the fallback when gear_style is none of -1, -2 or 0.
                type = SUBCRIBE
                if (gear_style == -1) {
                    type = SUBCRIBE_BENEFIT_ITEM
                } else if (gear_style == -2) {
                    type = SUBCRIBE_BENEFIT_ITEM_SINGLE
                } else if (gear_style == 0) {
                    type = SUBCRIBE_MULTI
                }
                if (data is PvGear) {
                    // 推荐挡位
                    if (data.recommend == 1) {
                        isSelect = true
                    }
                    if (data.benefitType == 2) {
                        type = SUBSCRIBE_COINS
                    }
                }
            }
        }
    }

    /**
     * True for ten gear types, including the plain, retain and large-animation ones;
     * SUBCRIBE_MULTI, WALLET, TITLE, TIPS and the benefit header, info, series, pay method and
     * tips types give false.
     */
    val isGearItem: Boolean
        get() =
            when(type){
                SUBSCRIBE_COINS,SUBCRIBE,RECHARGE,RECHARGE_RETAIN,
                    SUBCRIBE_RETAIN,SUBCRIBE_BENEFIT_ITEM,SUBCRIBE_BENEFIT_ITEM_SINGLE,
                    SUBCRIBE_RETAIN_BENEFIT_ITEM,SUBSCRIBE_LARGE_ANIM,RECHARGE_LARGE_ANIM->true

                else->false
            }

    /**
     * Each retain type is also in the isGearItem list, so isRetainGear being true implies
     * isGearItem is true.
     */
    val isRetainGear: Boolean
        get() = type == RECHARGE_RETAIN || type == SUBCRIBE_RETAIN || type == SUBCRIBE_RETAIN_BENEFIT_ITEM

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone copies fields shallowly, so the clone shares the same data object.
        return super.clone()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only a single int is written and no field values; createFromParcel must read exactly
        // that one int to stay in step.
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PvPayInfoItem> = object : Parcelable.Creator<PvPayInfoItem> {
            override fun createFromParcel(parcel: Parcel): PvPayInfoItem {
                parcel.readInt()
                // The result is a default item, so type, data and all flags come back at their
                // initial values.
                return PvPayInfoItem()
            }

            override fun newArray(i: Int): Array<PvPayInfoItem?> {
                return arrayOfNulls<PvPayInfoItem>(i)
            }
        }
        const val WALLET = 1
        const val TITLE = 2
        const val RECHARGE = 3
        const val SUBCRIBE = 4
        const val SUBCRIBE_MULTI = 5
        const val TIPS = 6
        const val RECHARGE_RETAIN = 7
        const val SUBCRIBE_RETAIN = 8
        const val SUBCRIBE_BENEFITS = 9
        const val SUBCRIBE_BENEFIT_ITEM = 10
        const val SUBCRIBE_RETAIN_BENEFIT_ITEM = 11
        const val SUBCRIBE_BENEFITS_HEADER = 12
        const val SUBCRIBE_BENEFITS_INFO = 13
        const val SUBCRIBE_BENEFITS_SHORT_SERIES = 14
        const val SUBCRIBE_BENEFITS_PAY_METHOD = 15
        const val SUBCRIBE_BENEFITS_TIPS = 16
        const val SUBSCRIBE_COINS = 17
        const val SUBCRIBE_BENEFIT_ITEM_SINGLE = 18 //单个权益挡位
        const val RECHARGE_LARGE_ANIM = 19
        const val SUBSCRIBE_LARGE_ANIM = 20
    }
}
