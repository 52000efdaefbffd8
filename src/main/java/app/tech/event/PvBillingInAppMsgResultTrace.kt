package app.tech.event

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 谷歌应用内消息结果事件
 */
data class PvBillingInAppMsgResultTrace(
    @SerializedName("code") val code: Int,
    @SerializedName("token") val token: String?
) : ErrorReporter("task_rd_tech_billing_in_app_msg_result")
