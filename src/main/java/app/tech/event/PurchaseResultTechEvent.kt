package app.tech.event

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 支付流程结果
 */
data class PurchaseResultTechEvent(
    @SerializedName("result") private val result: String,
    @SerializedName("order_id") private val orderId: String?,
    @SerializedName("method") private val method: String?,
    @SerializedName("payment_method_id") private val paymentMethodId: String,
    @SerializedName("type") private val type: String,
    @SerializedName("google_response_code") private val googleRespCode: Int,
    @SerializedName("cashier_id") private val cashierId: String?,
    @SerializedName("gear_id") private val gearId: String?,
    @SerializedName("duanju_id") private val duanjuId: String?,
    @SerializedName("duanju_name") private val duanjuName: String?,
    @SerializedName("juji_id") private val jujiId: String?,
    @SerializedName("juji_name") private val jujiName: String?,
    @SerializedName("response_code") private val responseCode: String = googleRespCode.toString(),
    @SerializedName("error_code") private val errorCode: String? = null,
    @SerializedName("error_msg") private val errorMsg: String? = null,
    @SerializedName("source_type") private val sourceType: Int? = null,
    @SerializedName("subscription_benefit_type") private val subscriptionBenefitType: Int? = null,
    @SerializedName("currency_code") private val currencyCode: String? = null,
    @SerializedName("client_pay_amount") private val clientPayAmount: Int? = null,
    @SerializedName("order_session_id") private val orderSessionId: String?
) : ErrorReporter(
    "task_rd_tech_purchase_result"
)
