package app.tech.event

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * Google 支付回调信息上报
 */
data class PurchaseGoogleCallbackTechEvent(

    @SerializedName("google_response_code")
    val googleRespCode: Int,

    @SerializedName("product_size")
    val productSize: Int,

    @SerializedName("product_list")
    val productList: String,

    /**
     * 订单会话 ID
     */
    @SerializedName("order_session_id")
    val orderSessionId: String?,

    @SerializedName("order_id")
    val orderId: String?,

    @SerializedName("product_id")
    val productId: String?,

    @SerializedName("plan_id")
    val planId: String?,

    @SerializedName("gear_id")
    val gearId: String?,

    ) : ErrorReporter(taskId = "task_rd_tech_purchase_google_callback")
