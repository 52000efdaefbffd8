package app.tech.event

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 创建订单信息上报
 */
data class PurchaseCreateOrderTechEvent(
    @SerializedName("position")
    val position: String,

    @SerializedName("method")
    val method: String?,

    @SerializedName("payment_method_id")
    val paymentMethodId: String,

    @SerializedName("type")
    val type: String,

    @SerializedName("item_id")
    val itemId: String?,

    @SerializedName("gear_token")
    val gearToken: String?,

    @SerializedName("product_id")
    val productId: String?,

    @SerializedName("result")
    val result: String,

    @SerializedName("order_id")
    val orderId: String?,

    @SerializedName("command")
    val command: String?,

    @SerializedName("profile_id")
    val profileId: String?,

    @SerializedName("msg")
    val msg: String = "",

    @SerializedName("code")
    val code: Int? = null,

    @SerializedName("cashier_id")
    val cashierId: String? = null,

    @SerializedName("gear_id")
    val gearId: String? = null,

    @SerializedName("source_type")
    val sourceType: Int? = null,

    @SerializedName("subscription_benefit_type")
    val subscriptionBenefitType: Int? = null,

    /**
     * 订单会话 ID
     */
    @SerializedName("order_session_id")
    val orderSessionId: String?

) : ErrorReporter(taskId = "task_rd_tech_purchase_create_order")
