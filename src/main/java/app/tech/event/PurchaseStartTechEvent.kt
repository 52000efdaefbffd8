package app.tech.event

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import vd.ErrorReporter

/**
 * 开始购买事件
 */
data class PurchaseStartTechEvent(
    @SerializedName("position") private val position: String,
    @SerializedName("method") private val method: String?,
    @SerializedName("payment_method_id") private val paymentMethodId: String,
    @SerializedName("type") private val type: String,
    @SerializedName("item_id") private val itemId: String?,
    @SerializedName("gear_token") private val gearToken: String?,
    @SerializedName("product_id") private val productId: String?,
    @SerializedName("play_blur") private val playBlur: String? = PvABTest.UnlockEpisodeShouldPlayBlur.getCurrentValue(),
    @SerializedName("cashier_id") private val cashierId: String? = null,
    @SerializedName("gear_id") private val gearId: String? = null,
    @SerializedName("source_type") private val sourceType: Int? = null,
    @SerializedName("subscription_benefit_type") private val subscriptionBenefitType: Int? = null,
    @SerializedName("order_session_id") private val orderSessionId: String?
) : ErrorReporter(
    "task_rd_tech_purchase_start"
)
