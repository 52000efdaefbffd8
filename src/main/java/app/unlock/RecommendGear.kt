/*
 * Holds one price option decoded from JSON by Gson, with helpers that turn its raw numbers into
 * display text. realPrice is the only numeric field that is not nullable, and formatPrice reads it
 * as hundredths of a dollar. getCycleUnit reads cycle the same way. Neither helper changes any
 * state.
 */
package app.unlock

import com.google.gson.annotations.SerializedName

data class RecommendGear(
    @SerializedName("pid")
    val pid: String? = "",
    @SerializedName("product_id")
    val productId: String? = "",
    @SerializedName("plan_id")
    val planId: String? = "",
    @SerializedName("source_type")
    val sourceType: Int? = 0,
    @SerializedName("recommend")
    val recommend: Int? = 0,
    @SerializedName("real_price")
    val realPrice: Int = 0,
    @SerializedName("coin_amount")
    val coinAmount: Int? = 0,
    @SerializedName("bonus_amount")
    val bonusAmount: Int? = 0,
    @SerializedName("gear_token")
    val gearToken: String? = "",
    @SerializedName("ratio_str")
    val ratioStr: String? = "",
    @SerializedName("gear_style")
    val gearStyle: Int? = 0,
    @SerializedName("base_price")
    val basePrice: Int? = 0,
    @SerializedName("user_discount")
    val userDiscount: Int? = 0,
    @SerializedName("discount_str")
    val discountStr: String? = "",
    @SerializedName("cycle_str")
    val cycleStr: String? = "",
    @SerializedName("description")
    val description: String? = "",
    @SerializedName("cycle")
    val cycle: Int? = 0
) {
    override fun toString(): String =
        "PvRecommendGear(pid=$pid, productId=$productId, planId=$planId, sourceType=$sourceType, " +
                "recommend=$recommend, realPrice=$realPrice, coinAmount=$coinAmount, " +
                "bonusAmount=$bonusAmount, gearToken=$gearToken, ratioStr=$ratioStr, " +
                "gearStyle=$gearStyle, basePrice=$basePrice, userDiscount=$userDiscount, " +
                "discountStr=$discountStr, cycleStr=$cycleStr, description=$description, " +
                "cycle=$cycle)"

    /**
     * Divides realPrice by 100 as a Float, so 499 gives US$4.99, while 500 gives US$5.0 because
     * Float.toString keeps one decimal.
     */
    fun formatPrice() = "US$${realPrice.toFloat() / 100}"

    fun getCycleUnit(): String {
        // Codes 1 to 4 map to a unit word; null, 0 and any other value give none.
        return when (cycle) {
            1 -> "day"
            2 -> "week"
            3 -> "month"
            4 -> "year"
            else -> "none"
        }
    }
}
