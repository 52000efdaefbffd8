/*
 * A server-sent gear for top-up or subscription, read by Gson. @SerializedName maps JSON keys to
 * renamed properties, and all other properties keep their JSON names. realPriceNum, realPriceStr
 * and isOfficialPayment are computed on each read from real_price and rechargeType. The object is
 * parceled as a single Gson JSON string, so writeToParcel and CREATOR must stay in step.
 */
package com.torbedor.read.welriria.incentive.api.model

import android.os.Parcel
import android.os.Parcelable
import app.pricing.PriceParser
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 充值/订阅档位。Prices from the server are in cents; local_price and local_price_offer are the
 * display strings filled in on the client (store price, or real_price and base_price formatted).
 */
data class PvGear(
    // 赠币数量
    var bonus_amount: Int = 0,
    // 权益类型，2 为订阅金币
    @SerializedName("equity_type")
    var benefitType: Int = 0,
    // 阅读币数量
    var coin_amount: Int = 0,
    var gear_token: String = "",
    // 档位标识
    var pid: String = "",
    // 三方币种折算价，客户端填充
    @JvmField
    var thirdCurrencyPriceStr: String = "",
    var sub_desc: String? = "",
    var product_id: String = "",
    // 标签内容
    var mark: String? = null,
    var real_price: Int = 0,
    // 订阅周期 1-4
    var cycle: Int = 0,
    // 1050 充值，1060 订阅
    var source_type: Int = 0,
    var plan_id: String = "",
    // 周期天数
    @SerializedName("base_day")
    var baseDay: Int = 0,
    var base_price: Int = 0,
    // 0/1 普通档位，66 为特殊展示
    var gear_style: Int = 0,
    @SerializedName("cycle_desc")
    var cycleDesc: String? = "",
    var description: String? = "",
    var rechargeTypeName: String? = "",
    var thirdPayAccount: String? = "",
    var local_price: String? = null,
    var local_price_offer: String? = null,
    @SerializedName("single_sign_reward")
    var singleSignReward: Int = 0,
    @SerializedName("total_sign_reward")
    var totalSignReward: Int = 0,
    var googleBasePriceStr: String? = null,
    // 倒计时剩余秒数
    @SerializedName("count_down")
    var countTime: Long = 0L,
    var associateGearPrice: String? = null,
    @SerializedName("user_discount")
    var userDiscount: Int = 0,
    @SerializedName("sub_cycle_type")
    var subCycleType: Int = 0,
    var showPriceForLocalSymbol: String? = null,
    @SerializedName("recharge_type")
    var rechargeType: Int = 0,
    var autoPayTag: Int = 0,
    var uiPos: Int = 0,
    var ratio_str: String? = null,
    var source_bonus: Int = 0,
    var discount_str: String? = null,
    var cycle_str: String? = null,
    // 挽留档位类型，如 third_pay_fail、repurchase_subscription
    @SerializedName("recommend_type")
    var recommendType: String? = null,
    // 挽留档位对应的用户取消/支付失败的档位 pid
    var source_gear_id: String? = null,
    var fail_source_id: String? = null,
    // 1 为推荐档位（默认选中）
    var recommend: Int = 0,
    // 同一档位在各支付方式下共用的分组标识
    @SerializedName("group_id")
    var groupId: String? = null,
) : Parcelable {

    // This property is declared in the body, not the constructor, so it is left out of the data
    // class's equals, hashCode, copy and toString. Gson still writes and reads it, so it survives
    // parceling.
    @SerializedName("is_return_usr_gear")
    var isReturnUsrGear: Boolean = false

    // Like isReturnUsrGear, this and the next two properties sit outside the data class members
    // but still travel through Gson.
    var showPriceNum: Double = 0.0

    var showPriceForLocal: Float = 0f

    // This starts as true. Every constructor parameter has a default, so Kotlin generates a no-arg
    // constructor for Gson, and JSON without this key leaves it true.
    var showPriceForLocalIsAccurate: Boolean = true

    /** 官方支付（Google Play，充值类型 36） */
    val isOfficialPayment: Boolean
        // @JvmName renames the getter because the default JVM name, isOfficialPayment(), would
        // clash with the function of that name below.
        @JvmName("officialPayment") get() = rechargeType == 36

    // The division is done in Double, so for example 999 cents gives 9.99.
    val realPriceNum: Double
        get() = real_price / 100.0

    /** real_price in US dollars, for example 999 gives "US$9.99". */
    val realPriceStr: String
        // Renamed for the same reason, because getRealPriceStr() is declared below. Here the
        // division is in Float before formatting.
        @JvmName("realPriceText") get() = "US$" + PriceParser.formatPrice(real_price / 100f)

    fun isOfficialPayment(): Boolean = isOfficialPayment

    fun getRealPriceStr(): String = realPriceStr

    // thirdCurrencyPriceStr is @JvmField, so no getter is generated, and this function supplies
    // one without a clash.
    fun getThirdCurrencyPriceStr(): String = thirdCurrencyPriceStr

    // 仅用户有优惠时展示折扣样式
    fun showDiscountStyle(): Boolean = userDiscount == 1

    // This returns 0 because no file descriptors are written.
    override fun describeContents(): Int = 0

    /** Every field, client-filled ones included, travels as one JSON string. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A new Gson is built on each call, and flags are ignored. Exactly one string is written,
        // and createFromParcel reads exactly one back.
        dest.writeString(Gson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PvGear> {
            override fun createFromParcel(parcel: Parcel): PvGear =
                Gson().fromJson(parcel.readString(), PvGear::class.java)

            // newArray returns an array of nulls, as the Parcelable.Creator contract expects.
            override fun newArray(size: Int): Array<PvGear?> = arrayOfNulls(size)
        }
    }
}
