/*
 * Recharge payload read through Gson: terms text, gear lists for the normal, retain and recommend
 * strategies, and payment details such as method, token and auto-pay flag.
 */
package cashier

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.incentive.api.model.PvGear

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps these
 * defaults for keys missing from the JSON.
 */
data class PvRecharge(
    @SerializedName("clause") val clause: String = "",
    @SerializedName("gear_list") val gearList: List<PvGear> = emptyList(),
    @SerializedName("retain_strategy") var retainGears: List<PvGear> = emptyList(),
    @SerializedName("recommend_strategy") var recommendGears: List<PvGear> = emptyList(),
    @SerializedName("recharge_type") val rechargeType: Int = 0,
    @SerializedName("img_url") val imgUrl: String? = null,
    @SerializedName("pay_method") val payMethod: String? = null,
    @SerializedName("account_name") val accountName: String? = null,
    @SerializedName("auto_pay") val autoPay: Int? = null,
    @SerializedName("pay_token") val payToken: String? = null,
    @SerializedName("discount_percent") val discountPercent: String? = null,
    var selectedGearDifferential: String? = null,
)
