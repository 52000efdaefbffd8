package app.tech.event

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 谷歌应用内弹窗结果事件
 */
data class PvBillingInAppMsgShowResultTrace(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") val msg: String?
) : ErrorReporter("task_rd_tech_billing_in_app_msg_show_result")
