/*
 * An error report carrying a numeric code plus an optional message, operation id and token, mapped
 * from JSON by Gson and tagged with a fixed event name for ErrorReporter.
 */
package operation.manager

import app.report.ErrorReporter
import com.google.gson.annotations.SerializedName

data class PvOperationGetGearFail(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("operation_id")
    val id: String? = null,
    @SerializedName("token")
    val token: String? = null,
) : ErrorReporter("task_rd_tech_operation_get_gear_fail")
