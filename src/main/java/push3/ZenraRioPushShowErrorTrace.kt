/*
 * Carries a push id and an error message, both nullable, under its event name.
 */
package push3

import com.google.gson.annotations.SerializedName
import trace.ErrorReporter

data class ZenraRioPushShowErrorTrace(
    @SerializedName("push_id") private val pushId: String?,
    @SerializedName("error_msg") private val errorMsg: String?
): ErrorReporter("task_rd_tech_show_custom_push_error")
