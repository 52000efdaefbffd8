package dradarel

import com.google.gson.annotations.SerializedName
import report.ErrorReporter

/**
 * @Description: pay 主动上报 统计
 */
data class PvPayTrace(
    @SerializedName("tag")
    val tag: String = "pay",

    @SerializedName("msg")
    val msg: String = "",

    @SerializedName("page")
    val page: String = "",

    @SerializedName("type")
    val type: String = "",
) : ErrorReporter("task_rd_tech_pay_info")
