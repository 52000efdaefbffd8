package push3

import com.google.gson.annotations.SerializedName
import trace.ErrorReporter

/**
 * Click event with the same fields as PvFullIntentTrace plus content.
 */
data class PvFullIntentClickTrace(
    @SerializedName("push_id") private val pushId: String?,
    @SerializedName("position_number") private val positionNumber: String?,
    @SerializedName("duanju_id") private val duanjuId: String?,
    @SerializedName("duanju_name") private val duanjuName: String?,
    @SerializedName("content") private val content: String?,
): ErrorReporter("task_rd_tech_full_intent_click")
