/*
 * Carries a push token result as is_success and an optional error_msg under its event name.
 */
package push3

import com.google.gson.annotations.SerializedName
import trace.ErrorReporter

data class PvFetchPushTokenResultTrace(
    @SerializedName("is_success") private val isSuccess: Boolean,
    @SerializedName("error_msg") private val errorMsg: String? = null
): ErrorReporter("task_rd_tech_push_token_result")
