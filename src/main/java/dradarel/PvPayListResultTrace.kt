package dradarel

import com.google.gson.annotations.SerializedName
import report.ErrorReporter

/**
 * @Description: pay 套餐结果
 */
data class PvPayListResultTrace(
    @SerializedName("error_code")
    val errorCode: String?,
    @SerializedName("error_msg")
    val errorMsg: String?,
    @SerializedName("cashier_id")
    val cashierId: String?,
) : ErrorReporter("task_rd_tech_pay_list_result")
